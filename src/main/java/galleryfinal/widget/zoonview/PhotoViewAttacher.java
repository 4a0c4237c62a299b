/*
 * Turns touches on an ImageView into a zoom matrix. baseMatrix fits the image, suppMatrix holds
 * the user's zoom and drag, and drawMatrix is their product, which apply gives to the view. The
 * gesture callbacks and update change suppMatrix and then call apply, which clamps it before
 * drawing. Scales are read from suppMatrix alone, so 1 means the fitted size. The view must use
 * ScaleType.MATRIX for the matrix to take effect.
 */
package galleryfinal.widget.zoonview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom gestures for an ImageView that draws through a matrix: pinch zooms between 1x and
 * MAX_SCALE around the fingers, a double tap toggles between 1x and MID_SCALE at the tap, a drag
 * moves a zoomed image. The image is kept over the view: it cannot be dragged off an edge, and a
 * side smaller than the view stays centred. While the image is at 1x, a parent (a ViewPager) may
 * take a drag for itself.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    /** Fits the image into the view. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and drag, on top of baseMatrix. */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch matrix reused by apply, so no matrix is allocated on each touch event.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    /**
     * Scratch array that getScale fills from suppMatrix.
     */
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private OnViewTapListener viewTapListener;

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        // The constructor installs itself as the view's touch and layout listener, replacing any
        // touch listener set earlier.
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous position minus the current one, so they are
                // negated to follow the finger. At 1x apply centres the image again, so a drag has
                // no visible effect.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below MID_SCALE it goes to 2x, otherwise back to 1x. For example, at 1.5 the
                // factor is 2 / 1.5 ≈ 1.33; at 3 it is 1 / 3. Scaling around the tap keeps that
                // point under the finger.
                float target = getScale() < MID_SCALE ? MID_SCALE : 1f;
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // With a tap listener set, taps no longer reach the view's click listener.
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(imageView, e.getX(), e.getY());
                } else {
                    imageView.performClick();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                imageView.performLongClick();
            }
        });
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the resulting scale to 1..3. For example, at scale 2.8 with a gesture
                // factor of 1.2 the product 3.36 becomes 3, so the matrix is scaled by 3 / 2.8.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
    }

    /**
     * CENTER_INSIDE fits the image without enlarging it; every other type fits it centred.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public void clearZoom() {
        suppMatrix.reset();
        apply();
    }

    /**
     * Fits the current image to the view again and drops the zoom; called when the image or the
     * view's size changes.
     */
    public void update() {
        // Before the first layout the view's size is 0, so the scale is 0 until onLayoutChange
        // calls this method again.
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        baseMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // The smaller ratio fits the whole image. A 4000×3000 image in a 1080×1920 view gets
            // min(0.27, 0.64) = 0.27, which gives 1080×810, shifted down by (1920 − 810) / 2 = 555
            // to centre it.
            float scale = Math.min((float) viewWidth / width, (float) viewHeight / height);
            if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                // A 400×300 image in that view stays at 400×300 instead of being enlarged, and is
                // centred at (340, 810).
                scale = Math.min(scale, 1f);
            }
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - width * scale) / 2, (viewHeight - height * scale) / 2);
        }
        suppMatrix.reset();
        apply();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Reacts only to size changes; a move alone keeps the zoom, since update would drop it.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            // Returning false lets the view handle the touch itself when there is nothing to zoom.
            return false;
        }
        ViewParent parent = v.getParent();
        if (parent != null && (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getPointerCount() > 1)) {
            // Re-evaluated on each down and on every multi-finger event: two fingers or a zoomed
            // image keep the parent from stealing the gesture, while a one-finger drag at 1x may
            // page.
            parent.requestDisallowInterceptTouchEvent(event.getPointerCount() > 1 || getScale() > 1f);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Consumes every event, which is why clicks reach the view only through performClick in
        // the gesture callbacks.
        return true;
    }

    private float getScale() {
        suppMatrix.getValues(values);
        // Valid only while suppMatrix holds scale and translation but no rotation; scale x and y
        // are always changed together.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the image over the view, then draws through base and user matrices.
     */
    private void apply() {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // First pass: maps the image's bounds through the current matrices to find where it
            // would be drawn.
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            suppMatrix.postTranslate(fix(rect.left, rect.right, imageView.getWidth()),
                    fix(rect.top, rect.bottom, imageView.getHeight()));
        }
        // Rebuilt because the correction above changed suppMatrix.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * How far to move an image side spanning start..end so it covers a view side of size, or is
     * centred in it when shorter.
     */
    private static float fix(float start, float end, int size) {
        // A side that fits is centred. For example, a span of 100..700 in a 1080 view moves by
        // (1080 − 600) / 2 − 100 = 140, to 240..840.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        // A larger side may not show a gap: starting at 50 it moves −50, and ending short of the
        // view side it moves by size − end.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
