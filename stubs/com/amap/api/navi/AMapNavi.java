// Stand-in for the AMap SDK: the navigation engine and route server. A drive route is the
// straight line from the start through the way points to the end; its length is spoken when
// navigation starts. Listeners hear from it on the main thread, starting with onInitNaviSuccess
// once they are added.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapNavi {

    public static final int GPSNaviMode = 1;

    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
    private List<NaviLatLng> route;
    private float routeLength;

    private AMapNavi() {
    }

    public static AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(final AMapNaviListener listener) {
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onInitNaviSuccess();
                }
            }
        });
    }

    /** The device's location is always on. */
    public void startGPS() {
    }

    public void stopGPS() {
    }

    /** wayPoints may be null. The strategy does not matter for a straight line. */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
            int strategy) {
        route = new ArrayList<NaviLatLng>();
        route.add(from.get(0));
        if (wayPoints != null) {
            route.addAll(wayPoints);
        }
        route.add(to.get(to.size() - 1));
        routeLength = 0;
        float[] d = new float[1];
        for (int i = 1; i < route.size(); i++) {
            NaviLatLng a = route.get(i - 1);
            NaviLatLng b = route.get(i);
            Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), d);
            routeLength += d[0];
        }
        // Always success here; onCalculateRouteFailure is never sent, unlike AMap, whose route
        // server can fail.
        for (final AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onCalculateRouteSuccess();
                }
            });
        }
        return true;
    }

    /** Starts along the calculated route; false when there is none. */
    public boolean startNavi(final int mode) {
        if (route == null) {
            return false;
        }
        final String text = String.format(Locale.CHINA, "开始导航，全程%.1f公里", routeLength / 1000);
        // No positions or guidance follow this start here, so onArriveDestination never comes,
        // unlike AMap's navigation along the route.
        for (final AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onStartNavi(mode);
                    l.onGetNavigationText(1, text);
                }
            });
        }
        return true;
    }

    /** Navigation goes no further than its start: there is nothing to stop. */
    public void stopNavi() {
    }

    /** Drops the listeners and the route; the next getInstance makes a new engine. */
    public void destroy() {
        listeners.clear();
        route = null;
        instance = null;
    }
}
