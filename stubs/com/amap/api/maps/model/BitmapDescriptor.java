// Stand-in for the AMap SDK: a marker icon, here the hue of the default marker.
package com.amap.api.maps.model;

public class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
