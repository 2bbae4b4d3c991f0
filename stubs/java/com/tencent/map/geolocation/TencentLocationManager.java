// Stand-in for the Tencent location SDK's manager: hands on to Android's LocationManager (newest
// last-known fix of the GPS/network/fused/passive providers, plus updates at the request interval
// on the main looper) and reverse-geocodes the first fix with Android's Geocoder. Each getInstance
// is bound to the application's LocationManager (callers keep the one they get).
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
            LocationManager.FUSED_PROVIDER, LocationManager.PASSIVE_PROVIDER};
    private final Context context;
    private final LocationManager locationManager;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<TencentLocationListener, LocationListener>();

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static TencentLocationManager getInstance(Context context) {
        return new TencentLocationManager(context);
    }

    public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        List<String> existing = locationManager.getAllProviders();
        Location last = null;
        boolean enabled = false;
        for (String p : PROVIDERS) {
            if (!existing.contains(p)) continue;
            enabled |= locationManager.isProviderEnabled(p);
            Location l = locationManager.getLastKnownLocation(p);
            if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
        }
        if (last == null && !enabled) {
            listener.onLocationChanged(null, 404, "没有可用的定位服务");
            return 404;
        }
        LocationListener androidListener = new LocationListener() {
            private boolean delivered;

            @Override
            public void onLocationChanged(Location location) {
                // Passes on only the first fix, whether the last-known one or the first update;
                // later updates are dropped. This differs from the Tencent SDK, which keeps
                // calling onLocationChanged at the request interval until removeUpdates.
                if (delivered) return;
                delivered = true;
                deliver(location, request, listener);
            }
        };
        listeners.put(listener, androidListener);
        for (String p : PROVIDERS) {
            if (existing.contains(p))
                locationManager.requestLocationUpdates(p, request.getInterval(), 0f, androidListener, Looper.getMainLooper());
        }
        if (last != null) androidListener.onLocationChanged(last);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener androidListener = listeners.remove(listener);
        if (androidListener != null) locationManager.removeUpdates(androidListener);
    }

    private void deliver(final Location fix, TencentLocationRequest request, final TencentLocationListener listener) {
        if (request.getRequestLevel() == 0) {
            listener.onLocationChanged(new TencentLocation(fix, null), 0, "");
            return;
        }
        new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                listener.onLocationChanged(new TencentLocation(fix, addresses.isEmpty() ? null : addresses.get(0)), 0, "");
            }

            @Override
            public void onError(String errorMessage) {
                listener.onLocationChanged(new TencentLocation(fix, null), 0, "");
            }
        });
    }
}
