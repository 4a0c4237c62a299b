// Stand-in for the AMap SDK: the location device. Each fix is the point and city of
// the setting (com.amap.api.StandInSetting), delivered to the listener on the main thread after
// startLocation, once or every interval until stopLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.StandInSetting;

public class AMapLocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            Location l = new Location("stand-in");
            l.setLatitude(StandInSetting.lat());
            l.setLongitude(StandInSetting.lng());
            AMapLocation fix = new AMapLocation(l);
            fix.setCity(StandInSetting.city());
            fix.poiName = StandInSetting.pointText(fix.getLatitude(), fix.getLongitude());
            if (option.onceLocation) {
                started = false;
            } else {
                handler.postDelayed(this, option.interval);
            }
            if (listener != null) {
                listener.onLocationChanged(fix);
            }
        }
    };

    /**
     * The context is ignored in this stub, unlike AMap's client, which uses it to reach the
     * device's location services.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        started = true;
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public boolean isStarted() {
        return started;
    }
}
