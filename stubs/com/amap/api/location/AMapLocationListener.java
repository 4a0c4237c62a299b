// Stand-in for the AMap SDK: receives fixes from AMapLocationClient on the main thread.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
