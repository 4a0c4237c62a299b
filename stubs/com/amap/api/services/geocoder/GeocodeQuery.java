// Stand-in for the AMap SDK: a geocode request, a place name within a city.
package com.amap.api.services.geocoder;

public class GeocodeQuery {

    final String locationName;
    final String city;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }
}
