// Stand-in for the AMap SDK: a map point in degrees, passed between screens in Intent extras.
package com.amap.api.maps.model;

import java.io.Serializable;

public class LatLng implements Serializable {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
