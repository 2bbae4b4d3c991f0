// Stand-in for the Tencent location SDK's request: the update interval and the request level
// (0 = coordinates only, above 0 = also the address from Android's Geocoder).
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private int requestLevel;
    private long interval;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    int getRequestLevel() {
        return requestLevel;
    }

    long getInterval() {
        return interval;
    }
}
