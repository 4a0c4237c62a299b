// Stand-in for the AMap SDK: the map model behind a MapView. It keeps the markers, the camera
// and the listeners set on it; a tap on the view is turned into a point around the camera
// target (Web Mercator, 256 dp tiles) and given to the OnMapClickListener.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        /** status 1: the map was fully drawn. */
        void onMapScreenShot(Bitmap bitmap, int status);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng target;
    private float zoom;
    private OnMapClickListener onMapClickListener;

    AMap(MapView view) {
        this.view = view;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    /** Draws the view into a bitmap and hands it over on the main thread. */
    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                        Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                listener.onMapScreenShot(bitmap);
                // The status is always 1 here, while AMap can report 0 when the map was not yet
                // fully drawn; the bitmap holds only the view's background.
                listener.onMapScreenShot(bitmap, 1);
            }
        });
    }

    /** A tap at view pixel (x, y). Ignored until the camera has a target. */
    void click(float x, float y) {
        if (onMapClickListener == null || target == null) {
            return;
        }
        double world = 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(target.latitude));
        double cx = (target.longitude + 180) / 360 * world;
        double cy = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        double px = cx + x - view.getWidth() / 2.0;
        double py = cy + y - view.getHeight() / 2.0;
        double lng = px / world * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / world))));
        onMapClickListener.onMapClick(new LatLng(lat, lng));
    }
}
