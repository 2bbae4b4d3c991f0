// Stand-in for the Tencent location SDK's fix: an Android Location and, when Android's Geocoder
// found one, its Address (address line 0, country, admin area, locality, sub-locality, street).
package com.tencent.map.geolocation;

import android.location.Address;
import android.location.Location;

public class TencentLocation {
    private final Location fix;
    private final Address address;

    TencentLocation(Location fix, Address address) {
        this.fix = fix;
        this.address = address;
    }

    public double getLatitude() {
        return fix.getLatitude();
    }

    public double getLongitude() {
        return fix.getLongitude();
    }

    public String getAddress() {
        return address == null ? null : address.getAddressLine(0);
    }

    public String getNation() {
        return address == null ? null : address.getCountryName();
    }

    public String getProvince() {
        return address == null ? null : address.getAdminArea();
    }

    public String getCity() {
        if (address == null) return null;
        return address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
    }

    public String getDistrict() {
        return address == null ? null : address.getSubLocality();
    }

    public String getStreet() {
        return address == null ? null : address.getThoroughfare();
    }
}
