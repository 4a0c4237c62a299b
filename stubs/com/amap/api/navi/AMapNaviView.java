// Stand-in for the AMap SDK: the navigation renderer. A plain FrameLayout that shows only a
// background; it tells its listener when it has loaded.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {

    private AMapNaviViewListener listener;

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFF2EFE9);
    }

    /**
     * With no buttons drawn, onNaviCancel and onNaviBackClick are never called here, unlike AMap's
     * view with its exit button.
     */
    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    public void onCreate(Bundle savedInstanceState) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNaviViewLoaded();
                }
            }
        });
    }

    // Nothing is drawn beyond the background, so there is no renderer to start, stop or save.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        listener = null;
    }
}
