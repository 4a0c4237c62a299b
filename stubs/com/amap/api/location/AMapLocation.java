// Stand-in for the AMap SDK: a location fix with the address parts the app reads.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation {

    private double latitude;
    private double longitude;
    private String city;
    /** The point itself as "lat,lng", set by AMapLocationClient. */
    String poiName = "";

    /** Takes the point of l. */
    public AMapLocation(Location l) {
        latitude = l.getLatitude();
        longitude = l.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /** The setting names no district. */
    public String getDistrict() {
        return "";
    }

    public String getPoiName() {
        // Here this is always the "lat,lng" text of the point, where AMap gives the name of a
        // nearby point of interest.
        return poiName;
    }

    /** 0 means success; the stand-in device always has a fix. */
    public int getErrorCode() {
        return 0;
    }
}
