// Stand-in for the AMap SDK: a marker kept by the map, made from its MarkerOptions.
package com.amap.api.maps.model;

public class Marker {

    private final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public void showInfoWindow() {
        // Only records it; nothing shows.
        infoWindowShown = true;
    }
}
