/*
 * Wraps an ImageView so that all zoom handling lives in a PhotoViewAttacher that it creates and
 * feeds. Requested scale types are kept by the attacher, while the view itself always draws in
 * MATRIX mode. Each way of setting an image calls attacher.update. The null checks exist because
 * ImageView's own constructor calls these overridden methods before the attacher has been
 * assigned.
 */
package galleryfinal.widget.zoonview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView the user can zoom: pinch, double tap and drag, through a PhotoViewAttacher. The
 * image starts fitted to the view (CENTER_INSIDE never enlarges it); any new image starts unzoomed.
 * Click and long click listeners still work: a tap that is not a double tap is a click.
 */
public class PhotoView extends ImageView {
    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
        // Passes on a scale type that XML set during super's constructor, then forces MATRIX so
        // the attacher's matrix is what gets drawn.
        attacher.setScaleType(super.getScaleType());
        super.setScaleType(ScaleType.MATRIX);
    }

    /**
     * How the unzoomed image sits in the view. The view itself always draws through the zoom
     * matrix.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // ImageView's constructor sets a scale type from XML before the attacher exists.
        if (attacher == null) {
            super.setScaleType(scaleType);
        } else {
            attacher.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            // Refits the new image and drops the previous zoom.
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }

    /**
     * A single tap then goes to the listener instead of counting as a click.
     */
    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        // Works only after construction, since the attacher is created in the constructor.
        attacher.setOnViewTapListener(listener);
    }

    /**
     * Back to the unzoomed image.
     */
    public void clearZoom() {
        attacher.clearZoom();
    }
}
