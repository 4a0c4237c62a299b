package com.selbevia.qzc.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.selbevia.qzc.QzcApplication;

/**
 * Builds the Glide transformation that ImageLoader applies for ImageLoaderConfig: corners
 * rounded by a pixel radius, or the whole bitmap cut to an oval. With neither set, build returns
 * null and no transformation is applied.
 */
public class RoundedTransformationBuilder {

    private float cornerRadius;
    private boolean oval;

    /** Corner radius in pixels. */
    public RoundedTransformationBuilder cornerRadius(float radius) {
        cornerRadius = radius;
        return this;
    }

    /** Cut to an oval (a circle for a square bitmap) instead of rounding the corners. */
    public RoundedTransformationBuilder oval(boolean oval) {
        this.oval = oval;
        return this;
    }

    public Transformation<Bitmap> build() {
        if (!oval && cornerRadius <= 0) {
            return null;
        }
        final float radius = cornerRadius;
        final boolean isOval = oval;
        return new BitmapTransformation(QzcApplication.appContext) {
            @Override
            protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                int width = toTransform.getWidth();
                int height = toTransform.getHeight();
                Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
                if (result == null) {
                    result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                RectF rect = new RectF(0, 0, width, height);
                Canvas canvas = new Canvas(result);
                if (isOval) {
                    canvas.drawOval(rect, paint);
                } else {
                    canvas.drawRoundRect(rect, radius, radius, paint);
                }
                return result;
            }

            @Override
            public String getId() {
                return "RoundedTransformation(oval=" + isOval + ",radius=" + radius + ")";
            }
        };
    }
}
