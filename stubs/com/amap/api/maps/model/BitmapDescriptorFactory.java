// Stand-in for the AMap SDK: makes marker icons.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

    /** hue in degrees, 0 to 360. */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
