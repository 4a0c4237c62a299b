// Replacement for afinal's FinalBitmap (afinal is not served by any registry). The app only creates
// and configures one (util/ImageUtils); its images are loaded through Glide (image/ImageLoader), so
// this keeps the loader settings and loads nothing.
package net.tsz.afinal;

import android.content.Context;

public class FinalBitmap {
    private int loadThreadSize;
    private int diskCacheSize;
    private String diskCachePath;

    private FinalBitmap() {
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap();
    }

    public FinalBitmap configBitmapLoadThreadSize(int size) {
        loadThreadSize = size;
        return this;
    }

    /** Disk cache limit in bytes. */
    public FinalBitmap configDiskCacheSize(int size) {
        diskCacheSize = size;
        return this;
    }

    public FinalBitmap configDiskCachePath(String path) {
        diskCachePath = path;
        return this;
    }
}
