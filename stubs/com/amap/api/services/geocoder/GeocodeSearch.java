// Stand-in for the AMap SDK: the geocoding server. It knows the places of
// com.amap.api.StandInSetting.PLACES: a point is addressed after its nearest place, and a name
// that holds a place's name, in that place's city, is found at its point. Answers use code 1000
// (success) and reach the listener on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.StandInSetting;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    /** Coordinates in AMap's own system. */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        StandInSetting.Place p = StandInSetting.nearest(query.point.getLatitude(), query.point.getLongitude());
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(p.area() + p.name));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, 1000);
                }
            }
        });
    }

    /** Blocking; call it off the main thread. An empty list when no place of the city is named. */
    public List<GeocodeAddress> getFromLocationName(GeocodeQuery query) throws AMapException {
        // This never throws here, unlike AMap, which throws AMapException when the request fails.
        List<GeocodeAddress> list = new ArrayList<GeocodeAddress>();
        for (StandInSetting.Place p : StandInSetting.PLACES) {
            if (p.in(query.city) && query.locationName.contains(p.name)) {
                list.add(new GeocodeAddress(new LatLonPoint(p.lat, p.lng), p.area() + p.name, p.district));
            }
        }
        return list;
    }
}
