// Stand-in for the AMap SDK: how AMapLocationClient locates (once, or every interval ms).
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    boolean onceLocation;
    long interval = 2000;

    // The stand-in device answers the same way in every mode, with the address always filled.
    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setNeedAddress(boolean needAddress) {
    }

    public void setGpsFirst(boolean gpsFirst) {
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }
}
