// Stand-in for the Tencent location SDK's listener: receives a fix (error 0) or a failure
// (error != 0, location null, reason text) from the stand-in TencentLocationManager.
package com.tencent.map.geolocation;

public interface TencentLocationListener {

    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
