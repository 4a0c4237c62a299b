// Stand-in for the AMap SDK: the input-tips server. It knows the city of the setting
// (com.amap.api.StandInSetting): typed text within that city gives one tip of that name in the
// city, at the setting's point; another city gives none. Answers use code 1000 (success) and
// reach the listener on the main thread.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.StandInSetting;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<Tip>();
        String city = StandInSetting.city();
        if (query.city == null || query.city.equals("") || query.city.equals(city)) {
            tips.add(new Tip(query.keyword, StandInSetting.province() + city,
                    new LatLonPoint(StandInSetting.lat(), StandInSetting.lng())));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, 1000);
                }
            }
        });
    }
}
