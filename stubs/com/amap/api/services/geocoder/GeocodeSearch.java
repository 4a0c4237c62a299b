// Stand-in for the AMap SDK: the geocoding server. It knows the city and province of the setting
// (com.amap.api.StandInSetting): a point is addressed as province + city + the point itself, and a
// name in that city is placed at the setting's point. Answers use code 1000 (success) and reach
// the listener on the main thread.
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
        LatLonPoint p = query.point;
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(StandInSetting.province()
                + StandInSetting.city() + StandInSetting.pointText(p.getLatitude(), p.getLongitude())));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, 1000);
                }
            }
        });
    }

    /** Blocking; call it off the main thread. An empty list when the city is not the setting's. */
    public List<GeocodeAddress> getFromLocationName(GeocodeQuery query) throws AMapException {
        List<GeocodeAddress> list = new ArrayList<GeocodeAddress>();
        String city = StandInSetting.city();
        if (query.city == null || query.city.equals("") || query.city.equals(city)) {
            list.add(new GeocodeAddress(new LatLonPoint(StandInSetting.lat(), StandInSetting.lng()),
                    StandInSetting.province() + city + query.locationName, ""));
        }
        return list;
    }
}
