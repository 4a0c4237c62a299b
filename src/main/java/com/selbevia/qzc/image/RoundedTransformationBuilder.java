/*
 * Offers one method, build, which returns null on every call.
 */
package com.selbevia.qzc.image;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

/**
 * The rounding that an ImageLoaderConfig may carry for ImageLoader. Nothing in the app sets a
 * corner radius or an oval, so build gives no transformation.
 */
public class RoundedTransformationBuilder {

    public Transformation<Bitmap> build() {
        return null;
    }
}
