/*
 * A plain ImageView subclass; the picker's adapter casts each cell's thumbnail view to this type
 * before handing it to the loader.
 */
package galleryfinal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The view a picker thumbnail is loaded into through the configured ImageLoader.
 */
public class GFImageView extends ImageView {

    public GFImageView(Context context) {
        super(context);
    }

    public GFImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
