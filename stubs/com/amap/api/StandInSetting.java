// Stand-in for the AMap SDK: the setting that plays the device's position and what the AMap
// servers know about it. Java system properties qzc.location.lat, qzc.location.lng,
// qzc.location.city and qzc.location.province; by default a point in 绵阳市, 四川省.
package com.amap.api;

import java.util.Locale;

public final class StandInSetting {

    private StandInSetting() {
    }

    public static double lat() {
        return Double.parseDouble(System.getProperty("qzc.location.lat", "31.46784"));
    }

    public static double lng() {
        return Double.parseDouble(System.getProperty("qzc.location.lng", "104.67864"));
    }

    public static String city() {
        return System.getProperty("qzc.location.city", "绵阳市");
    }

    public static String province() {
        return System.getProperty("qzc.location.province", "四川省");
    }

    /** The part of an address that names the point itself: "lat,lng". */
    public static String pointText(double lat, double lng) {
        return String.format(Locale.US, "%.5f,%.5f", lat, lng);
    }
}
