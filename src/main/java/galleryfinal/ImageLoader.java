package galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import galleryfinal.widget.GFImageView;

import java.io.Serializable;

/**
 * How the picker shows its thumbnails; the app passes its own in CoreConfig.
 */
public interface ImageLoader extends Serializable {

    /**
     * Shows the image at path (a local file path) in imageView. defaultDrawable may be null;
     * width and height are the cell's size in pixels.
     */
    void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height);

    /**
     * Called when the picker closes, so the loader may drop what it holds for the thumbnails.
     */
    void clearMemoryCache();
}
