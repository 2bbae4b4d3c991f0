// Stand-in for the Tencent search SDK: address2geo hands on to Android's Geocoder (region + address,
// first hit), whose listener form answers asynchronously; a hit or no hit comes to onSuccess(200, ...)
// (result null when nothing was found), a geocoder error to onFailure.
package com.tencent.lbssearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Address2GeoParam;
import com.tencent.lbssearch.object.result.Address2GeoResultObject;

import java.io.IOException;
import java.util.List;

public class TencentSearch {
    private final Context context;

    public TencentSearch(Context context) {
        this.context = context;
    }

    public void address2geo(Address2GeoParam param, final HttpResponseListener listener) {
        new Geocoder(context).getFromLocationName(param.getRegion() + param.getAddress(), 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                Address2GeoResultObject object = new Address2GeoResultObject();
                if (!addresses.isEmpty()) {
                    object.result = new Address2GeoResultObject.Result();
                    object.result.location = new Address2GeoResultObject.Location();
                    object.result.location.lat = addresses.get(0).getLatitude();
                    object.result.location.lng = addresses.get(0).getLongitude();
                }
                listener.onSuccess(200, object);
            }

            @Override
            public void onError(String errorMessage) {
                listener.onFailure(0, errorMessage, new IOException(errorMessage));
            }
        });
    }
}
