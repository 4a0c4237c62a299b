/*
 * Singleton for loading images into views and for compressing and saving bitmaps. For network URLs
 * (those starting with "http"), the view's measured height and width are multiplied by scale and
 * appended as a suffix before the URL goes to ImageLoader; other URLs pass through unchanged. When
 * a view has no width yet, the request waits for the next global layout pass so that real
 * dimensions are used. Most display calls end in a showImage overload, which casts the view to
 * ImageView and, when placeholder ids are given, builds an ImageLoaderConfig. The remaining
 * helpers shrink a file or bitmap toward a 500 KiB target and write bitmaps to storage, notifying
 * the media scanner.
 */
package com.selbevia.qzc.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selbevia.qzc.QzcApplication;
import com.selbevia.qzc.image.BitmapLoadingListener;
import com.selbevia.qzc.image.ImageLoader;
import com.selbevia.qzc.image.ImageLoaderConfig;
import com.selbevia.qzc.image.ImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import net.tsz.afinal.FinalBitmap;

public class ImageUtils {
    /**
     * 10485760 bytes is 10 × 1024 × 1024, used as the FinalBitmap disk cache limit.
     */
    public static final int IMAGE_CACHE_SIZE = 10485760;// 10M
    /**
     * Number of FinalBitmap loader threads, set in the constructor.
     */
    public static final int IMAGE_THERD_SIZE = 5;

    /**
     * Evaluated when the class loads, so QzcApplication.appContext must already be set before any
     * ImageUtils member is first touched; the constructor adds "img/" beneath it.
     */
    public static final String IMAGE_CACHE_PATH = QzcApplication.appContext.getFilesDir().toString() + "/imgcache/";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ImageUtils util;
    private FinalBitmap bitmap;

    /**
     * With 1.5, a view 200 px wide and 100 px high requests 150h and 300w; the int casts truncate,
     * so 101 px becomes 151.
     */
    private double scale = 1.5;// 请求图片尺寸相对控件尺寸的放大倍数

    /**
     * Private so that instances come only from getInstance; it sets the FinalBitmap field's thread
     * count, disk cache size and cache directory.
     */
    private ImageUtils() {
        bitmap = FinalBitmap.create(QzcApplication.appContext);
        bitmap.configBitmapLoadThreadSize(IMAGE_THERD_SIZE);
        bitmap.configDiskCacheSize(IMAGE_CACHE_SIZE);// 10M
        bitmap.configDiskCachePath(IMAGE_CACHE_PATH + "img/");
    }

    /**
     * 获取网络图片缓存大小
     */
    public long getCache() {
        // Reports ImageLoader's figure only; the FinalBitmap cache directory configured in the
        // constructor is not counted.
        return ImageLoader.getCacheSize();
    }

    /**
     * Recursively sums the byte lengths of every file beneath file; a plain file returns its own
     * length, and a missing path prints a message and counts as 0.
     */
    private long getDirSize(File file) {
        // 判断文件是否存在
        if (file.exists()) {
            // 如果是目录则递归计算其内容的总大小
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                long size = 0;
                for (File f : children)
                    size += getDirSize(f);
                return size;
            } else {
                return file.length();
            }
        } else {
            System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
            return 0;
        }
    }

    /**
     * 清除cache
     */
    public void clearCache() {
        // Clears only ImageLoader's cache, matching what getCache reports.
        ImageLoader.clearCache();
    }

    public static ImageUtils getInstance() {
        if (util == null) {
            util = new ImageUtils();
        }
        return util;
    }

    public void displayImage(final View imageView, final String url) {
        if (!url.startsWith("http") || url.endsWith(".gif")) {
            showImage(imageView, url);
        } else {
            // A width of 0 means the view has not been laid out, so its size is unknown and the
            // request is deferred.
            if (imageView.getWidth() != 0) {
                showImage(imageView, url + "@" + (int) (imageView.getHeight() * scale) + "h_"
                        + (int) (imageView.getWidth() * scale) + "w_1e_1c.png");
            } else {
                imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so that it runs once, on the first
                        // layout pass, rather than on every later layout.
                        imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        showImage(imageView, url + "@" + (int) (imageView.getHeight() * scale) + "h_"
                                + (int) (imageView.getWidth() * scale) + "w_1e_1c.png");
                    }
                });
            }
        }
    }

    /**
     * Same as the two-argument form, but it reports through imageLoaderListener and does not
     * exempt ".gif" URLs; the null config leaves ImageLoader's defaults in force.
     */
    public void displayImage(final View imageView, final String url, final ImageLoadingListener imageLoaderListener) {
        if (!url.startsWith("http")) {
            showImage(imageView, url, null, imageLoaderListener);
        } else {
            if (imageView.getWidth() != 0) {
                showImage(imageView, url + "@" + (int) (imageView.getHeight() * scale) + "h_"
                        + (int) (imageView.getWidth() * scale) + "w_1e_1c.png", null, imageLoaderListener);
            } else {
                imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        showImage(imageView, url + "@" + (int) (imageView.getHeight() * scale) + "h_"
                                + (int) (imageView.getWidth() * scale) + "w_1e_1c.png", null, imageLoaderListener);
                    }
                });
            }
        }
    }

    /**
     * One drawable serves as both the loading placeholder and the failure image.
     */
    public void displayImage(final View imageView, final String url, final int defaultDrawable,
            final ImageLoadingListener imageLoaderListener) {
        displayImage(imageView, url, defaultDrawable, defaultDrawable, imageLoaderListener);
    }

    /**
     * Placeholder ids go to the builder overload of showImage, where -1 means none; the URL
     * handling matches the other displayImage overloads.
     */
    public void displayImage(final View imageView, final String url, final int defaultErrDrawable,
            final int defLoadingDrawable, final ImageLoadingListener imageLoaderListener) {
        if (!url.startsWith("http")) {
            showImage(imageView, url, defaultErrDrawable, defLoadingDrawable, imageLoaderListener);
        } else {
            if (imageView.getWidth() != 0) {
                showImage(imageView, url + "@" + (int) (imageView.getHeight() * scale) + "h_"
                        + (int) (imageView.getWidth() * scale) + "w_1e_1c.png", defaultErrDrawable, defLoadingDrawable,
                        imageLoaderListener);
            } else {
                imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        showImage(imageView, url + "@" + (int) (imageView.getHeight() * scale) + "h_"
                                + (int) (imageView.getWidth() * scale) + "w_1e_1c.png", defaultErrDrawable,
                                defLoadingDrawable, imageLoaderListener);
                    }
                });
            }
        }
    }

    public void displayLocalImage(ImageView imageView, int resourceId) {
        Glide.with(imageView.getContext()).load(resourceId).into(imageView);
    }

    public void displayLocalImage(ImageView imageView, String url) {
        showImage(imageView, url);
    }

    /**
     * Rounded-corner variant: the suffix ends in "_10-2ci.png" instead of ".png". A null or empty
     * url does nothing, leaving the view's current image in place; no other display method here
     * checks for that.
     */
    public void displayFilletImage(final View imageView, final String url) {
        if (url == null || url.equals("")) {

        } else {
            if (!url.startsWith("http")) {
                showImage(imageView, url);
            } else {
                if (imageView.getWidth() != 0) {
                    showImage(imageView, url + "@" + (int) (imageView.getHeight() * scale) + "h_"
                            + (int) (imageView.getWidth() * scale) + "w_1e_1c_10-2ci.png");
                } else {
                    imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            showImage(imageView, url + "@" + (int) (imageView.getHeight() * scale) + "h_"
                                    + (int) (imageView.getWidth() * scale) + "w_1e_1c_10-2ci.png");
                        }
                    });
                }
            }
        }
    }

    /**
     * Passes no listener, and the drawable is used for both placeholder and failure. This path
     * calls url.startsWith, so url must not be null.
     */
    public void displayFilletImage(final View imageView, final String url, final int defaultDrawable) {
        displayFilletImage(imageView, url, defaultDrawable, defaultDrawable, null);
    }

    public void displayFilletImage(final View imageView, final String url, final int defaultDrawable,
            final ImageLoadingListener imageLoaderListener) {
        displayFilletImage(imageView, url, defaultDrawable, defaultDrawable, imageLoaderListener);
    }

    public void displayFilletImage(final View imageView, final String url, final int defaultErrDrawable,
            final int defLoadingDrawable, final ImageLoadingListener imageLoaderListener) {
        if (!url.startsWith("http")) {
            showImage(imageView, url, defaultErrDrawable, defLoadingDrawable, imageLoaderListener);
        } else {
            if (imageView.getWidth() != 0) {
                showImage(imageView, url + "@" + (int) (imageView.getHeight() * scale) + "h_"
                        + (int) (imageView.getWidth() * scale) + "w_1e_1c_10-2ci.png", defaultErrDrawable,
                        defLoadingDrawable, imageLoaderListener);
            } else {
                imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        showImage(imageView, url + "@" + (int) (imageView.getHeight() * scale) + "h_"
                                + (int) (imageView.getWidth() * scale) + "w_1e_1c_10-2ci.png", defaultErrDrawable,
                                defLoadingDrawable, imageLoaderListener);
                    }
                });
            }
        }
    }

    /**
     * Circular variant: the suffix also carries half the scaled height. A view 100 px high gives
     * 150h and "_75-0ci.png"; the halving is integer division of the truncated value, so 101 px
     * gives 151 / 2 = 75.
     */
    public void displayCircularImage(final View imageView, final String url) {
        if (!url.startsWith("http")) {
            showImage(imageView, url);
        } else {
            if (imageView.getWidth() != 0) {
                showImage(imageView, url + "@" + (int) (imageView.getHeight() * scale) + "h_"
                        + (int) (imageView.getWidth() * scale) + "w_1e_1c_10-2ci_"
                        + (int) (imageView.getHeight() * scale) / 2 + "-0ci.png");
            } else {
                imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        showImage(imageView, url + "@" + (int) (imageView.getHeight() * scale) + "h_"
                                + (int) (imageView.getWidth() * scale) + "w_1e_1c_10-2ci_"
                                + (int) (imageView.getHeight() * scale) / 2 + "-0ci.png");
                    }
                });
            }
        }
    }

    /**
     * Hands url to ImageLoader without any size suffix, whatever its scheme.
     */
    public void displayPrimaryImage(final View imageView, final String url) {
        showImage(imageView, url);
    }

    public void displayPrimaryImage(final View imageView, final String url, final int defaultDrawable,
            final ImageLoadingListener imageLoaderListener) {
        showImage(imageView, url, defaultDrawable, defaultDrawable, imageLoaderListener);
    }

    public void displayPrimaryImage(final View imageView, final String url, final int defaultErrDrawable,
            final int defLoadingDrawable, final ImageLoadingListener imageLoaderListener) {

        showImage(imageView, url, defaultErrDrawable, defLoadingDrawable, imageLoaderListener);

    }

    /**
     * Lets the caller supply a complete ImageLoaderConfig instead of the -1-or-id placeholder
     * pair.
     */
    public void displayPrimaryImage(final View imageView, final String url, final ImageLoaderConfig imageLoaderConfig,
            final ImageLoadingListener imageLoaderListener) {
        showImage(imageView, url, imageLoaderConfig, imageLoaderListener);
    }

    /**
     * 网络加载图片
     *
     * @param imageView
     * @param url
     * @param width
     * @param height
     */
    public void displayImageByWH(View imageView, String url, int width, int height) {
        // Uses the given pixel values as they are, without scale, writes width before height
        // unlike the other suffixes, always adds the rounded-corner part, and does not check the
        // URL scheme. For 300 by 200 it appends "@300w_200h_1e_1c_10-2ci.png".
        showImage(imageView, url + "@" + width + "w_" + height + "h_1e_1c_10-2ci.png");
    }

    /**
     * Every showImage overload casts the View to ImageView, so each display method needs an
     * ImageView at run time or it throws ClassCastException.
     */
    private void showImage(View imageView, String url) {
        ImageLoader.load(url, (ImageView) imageView, null, null);
    }

    private void showImage(View imageView, String url, ImageLoaderConfig imageLoaderConfig,
            ImageLoadingListener imageLoaderListener) {
        ImageLoader.load(url, (ImageView) imageView, imageLoaderConfig, imageLoaderListener);

    }

    /**
     * Builds a fresh config on each call, with ARGB_8888 bitmaps and cache policy ALL; a loading
     * or failure drawable is set only when its id is not -1, the sentinel for leaving it unset.
     */
    private void showImage(View imageView, String url, int defaultErrDrawable, int defLoadingDrawable,
            ImageLoadingListener imageLoaderListener) {
        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();

        builder.setBitmapConfig(Bitmap.Config.ARGB_8888);
        if (defLoadingDrawable != -1) {
            builder.setImageDefault(defLoadingDrawable);
        }
        if (defaultErrDrawable != -1) {
            builder.setImageOnFail(defaultErrDrawable);
        }
        ImageLoaderConfig config = builder.setCachePolicy(ImageLoaderConfig.CachePolicy.ALL).build();
        ImageLoader.load(url, (ImageView) imageView, config, imageLoaderListener);
    }

    /**
     * 压缩图片
     *
     * @param path
     * @return
     */
    public File compressImg(String path) {

        // A file under 500 × 1024 = 512000 bytes is returned as is. A larger one is decoded with
        // subsampling and re-encoded as JPEG into a new file in the public Pictures directory, and
        // that file is returned; if decoding fails or the file cannot be created, the original is
        // returned.
        File file = new File(path);
        long fileSize = file.length();

        if (fileSize >= 500 * 1024) { // 如果文件大小大于500K
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the image dimensions into options and allocates no
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            int outHeight = options.outHeight;
            int outWidth = options.outWidth;

            // q is the size ratio rounded up. A 1,300,000-byte file gives 2.54, then ceil gives 3,
            // and the 0.5 added below still leaves inSampleSize at 3 because q is already whole.
            double q = (fileSize / (500 * 1024f));
            q = Math.ceil(q);
            options.outHeight = (int) (outHeight / q);
            options.outWidth = (int) (outWidth / q);

            options.inSampleSize = (int) (0.5 + q);
            options.inJustDecodeBounds = false;

            // Second, real decode; a null result means the file could not be decoded.
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return file;
            }
            File compressed = createImageFile();
            if (compressed == null) {
                // The bitmap is recycled before returning so that its pixels are released when
                // there is nowhere to write them.
                bitmap.recycle();
                return file;
            }
            file = compressed;
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);
                // Quality 100 keeps JPEG detail; the size reduction comes from the subsampling
                // above.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return file;
    }

    /**
     * 按质量压缩图片
     *
     * @param image
     * @param quality
     * @return
     */
    public static Bitmap compressImageWithQua(Bitmap image, int quality) {
        // Starts at JPEG quality 100 and re-encodes in steps of 10 until the output is at most 500
        // KB by integer division; 512999 bytes gives 500, so the loop stops there. The returned
        // bitmap is decoded from those bytes and is a separate object from image, which is not
        // recycled.
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);

        while (baos.toByteArray().length / 1024 > 500) { // 循环判断如果压缩后图片是否大于500kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
    }

    private File createImageFile() {
        // The name prefix is a random long seeded from the clock; createTempFile adds its own
        // unique part and ".jpg". An IOException yields null, which compressImg treats as keeping
        // the original.
        Random r = new Random(System.currentTimeMillis());
        String imageFileName = "" + r.nextLong();

        // Public Pictures directory on external storage; mkdirs creates it when it is absent.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        storageDir.mkdirs();
        File image = null;
        try {
            image = File.createTempFile(imageFileName, /* prefix */
                    ".jpg", /* suffix */
                    storageDir /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Delegates to ImageLoader with the application context, so the load is not tied to any
     * activity.
     */
    public void getBitmap(String url, final BitmapLoadingListener listener) {
        ImageLoader.getBitmap(QzcApplication.appContext, url, listener);
    }

    /**
     * Static, so it needs no getInstance call: it fetches the bitmap through ImageLoader and saves
     * it with saveImageToGallery.
     */
    public static void saveImage(final String url, final SaveImageListener listener) {
        ImageLoader.getBitmap(QzcApplication.appContext, url, new BitmapLoadingListener() {

            @Override
            public void onSuccess(Bitmap bitmap) {
                // saveImageToGallery returns null on any failure, so a failed save and a null
                // bitmap both end in onError.
                String savedPath = bitmap != null ? saveImageToGallery(QzcApplication.appContext, bitmap) : null;
                if (savedPath != null) {
                    listener.onSuccess(savedPath);
                } else {
                    listener.onError();
                }

            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * 保存图片到图库
     *
     * @param context
     * @param bmp
     */
    public static String saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir;
        // Saves under external storage when it is mounted, otherwise under the app's private files
        // directory; either way the folder is "wngimg", and mkdir creates only that last level.
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            appDir = new File(android.os.Environment.getExternalStorageDirectory(), "wngimg");
        } else {
            appDir = new File(context.getFilesDir(), "wngimg");
        }
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        // The name is the current time in milliseconds, so two saves within the same millisecond
        // write the same file.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // compress returns false when encoding fails; the stream is still flushed and closed
            // before null is returned.
            boolean written = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            if (!written) {
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
        return file.getPath();
    }

    /**
     * onSuccess receives the saved file path; onError means no bitmap was obtained or it could not be saved.
     */
    public interface SaveImageListener {
        void onSuccess(String filePath);

        void onError();
    }
}
