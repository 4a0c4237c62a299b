/*
 * Immutable pixel size that ImageLoader passes to Glide's override, so the image is decoded at
 * this size instead of the view's measured size.
 */
package com.selbevia.qzc.image;

public class ImageTargetSize {
    private final int targetWidth;
    private final int targeHeight;

    public ImageTargetSize(int targetWidth, int targeHeight) {
        this.targetWidth = targetWidth;
        this.targeHeight = targeHeight;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targeHeight;
    }
}
