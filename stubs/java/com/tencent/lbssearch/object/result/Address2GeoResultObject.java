// Stand-in for the Tencent search SDK's address-to-coordinates answer: result is null when the
// address was not found, else result.location holds its latitude and longitude.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

public class Address2GeoResultObject extends BaseObject {
    public Result result;

    public static class Result {
        public Location location;
    }

    public static class Location {
        public double lat;
        public double lng;
    }
}
