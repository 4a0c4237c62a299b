// Stand-in for the AMap SDK: the input-tips server. Its tips are the places it knows
// (com.amap.api.StandInSetting.PLACES) in the asked city whose names contain the typed text.
// Answers use code 1000 (success) and reach the listener on the main thread.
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
        for (StandInSetting.Place p : StandInSetting.PLACES) {
            if (p.in(query.city) && p.name.contains(query.keyword)) {
                tips.add(new Tip(p.name, p.area(), new LatLonPoint(p.lat, p.lng)));
            }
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
