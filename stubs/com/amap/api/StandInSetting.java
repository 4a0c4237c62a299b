// Stand-in for the AMap SDK: the setting that plays the device's position, and what the AMap
// servers know of the map. Java system properties qzc.location.lat, qzc.location.lng and
// qzc.location.city; by default the first of PLACES, in 绵阳市. The servers know the few named
// places of PLACES, at their approximate points.
package com.amap.api;

import android.location.Location;

import java.util.Locale;

public final class StandInSetting {

    /** A named place, in 四川省. */
    public static final class Place {
        public final String name, city, district;
        public final double lat, lng;

        Place(String name, String city, String district, double lat, double lng) {
            this.name = name;
            this.city = city;
            this.district = district;
            this.lat = lat;
            this.lng = lng;
        }

        /** Province, city and district, as AMap names the area of a place. */
        public String area() {
            return "四川省" + city + district;
        }

        /** Whether the place is in this city; a null or empty city means anywhere. */
        public boolean in(String city) {
            return city == null || city.isEmpty() || city.equals(this.city);
        }
    }

    /** The first is the setting's default point. */
    public static final Place[] PLACES = {
            new Place("绵阳市人民政府", "绵阳市", "涪城区", 31.46784, 104.67864),
            new Place("富乐山公园", "绵阳市", "游仙区", 31.48700, 104.75800),
            new Place("西南科技大学", "绵阳市", "涪城区", 31.53600, 104.69900),
            new Place("绵阳南郊机场", "绵阳市", "涪城区", 31.42830, 104.74090),
            new Place("天府广场", "成都市", "青羊区", 30.65740, 104.06580),
            new Place("成都东站", "成都市", "成华区", 30.62950, 104.14250)};

    private StandInSetting() {
    }

    /** The place nearest to a point. */
    public static Place nearest(double lat, double lng) {
        Place nearest = null;
        float[] d = new float[1];
        float least = Float.MAX_VALUE;
        for (Place p : PLACES) {
            Location.distanceBetween(lat, lng, p.lat, p.lng, d);
            if (d[0] < least) {
                least = d[0];
                nearest = p;
            }
        }
        return nearest;
    }

    public static double lat() {
        return Double.parseDouble(System.getProperty("qzc.location.lat", "" + PLACES[0].lat));
    }

    public static double lng() {
        return Double.parseDouble(System.getProperty("qzc.location.lng", "" + PLACES[0].lng));
    }

    public static String city() {
        return System.getProperty("qzc.location.city", "绵阳市");
    }

    /** The part of an address that names the point itself: "lat,lng". */
    public static String pointText(double lat, double lng) {
        return String.format(Locale.US, "%.5f,%.5f", lat, lng);
    }
}
