// Stand-in for the AMap SDK: a place found for a name.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {

    private final LatLonPoint point;
    private final String formatAddress;
    private final String district;

    GeocodeAddress(LatLonPoint point, String formatAddress, String district) {
        this.point = point;
        this.formatAddress = formatAddress;
        this.district = district;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getDistrict() {
        return district;
    }
}
