/*
 * Bridges galleryfinal's loader interface to the ImageUtils singleton, passing only the view and
 * path; activity, default drawable and size are ignored, and clearMemoryCache does nothing.
 */
package com.selbevia.qzc.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import galleryfinal.widget.GFImageView;

public class ImageLoader implements galleryfinal.ImageLoader {
    private static final long serialVersionUID = 8670825145696580133L;

    @Override
    public void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int
            width, int height) {
        ImageUtils.getInstance().displayImage(imageView, path);
    }

    @Override
    public void clearMemoryCache() {

    }
}
