// Stand-in for the AMap SDK: the map renderer. A plain FrameLayout that shows only a background;
// its AMap keeps the markers and camera, and a tap on it is a map click.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final AMap map = new AMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFF2EFE9);
    }

    public AMap getMap() {
        return map;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every finger lift is a map click here, even after a drag; the stub has no pan or zoom
        // gestures.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.click(event.getX(), event.getY());
        }
        return true;
    }

    // Nothing is drawn beyond the background, so the lifecycle has no renderer to start, stop or
    // save; the map's state lives as long as the view.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.clear();
    }
}
