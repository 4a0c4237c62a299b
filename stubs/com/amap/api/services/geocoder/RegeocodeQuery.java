// Stand-in for the AMap SDK: a reverse-geocode request. The stand-in server names the point after
// its nearest place however far, so the radius (metres) and coordinate type do not change the answer.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}
