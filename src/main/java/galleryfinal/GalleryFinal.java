/*
 * Keeps process-wide static state: the core config from init and, for each opening, the request
 * code, function config and callback. The open methods store that state and start
 * PhotoSelectActivity in a new task. The activity later reports through success or failure, which
 * log when debug is on and then call the stored callback with the stored request code. openCrop
 * instead works on the caller's thread, decoding, cutting and writing the photo before it reports.
 */
package galleryfinal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.selbevia.qzc.R;

import galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the photo picker or the camera, or crops a photo, and hands the photos back to the
 * caller's callback with the caller's request code. init must run first. One opening is served at
 * a time: a new one replaces the callback of any still open.
 */
public class GalleryFinal {
    private static final String TAG = "GalleryFinal";
    /** Large photos are read reduced, but not below this many pixels on their longer side. */
    private static final int CROP_MAX_SIDE = 1280;

    /**
     * Null until init; the open methods, success and failure all read it, so calling them earlier
     * throws.
     */
    private static CoreConfig coreConfig;
    private static FunctionConfig functionConfig;
    private static int requestCode;
    /**
     * Each opening replaces it, and the previous caller gets no further result.
     */
    private static OnHanlderResultCallback callback;

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    /**
     * The picker; tapping a photo hands back that one photo.
     */
    public static void openGallerySingle(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        open(requestCode, config, callback, PhotoSelectActivity.MODE_SINGLE);
    }

    /**
     * The picker; up to config's maximum photos are chosen and handed back together.
     */
    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        open(requestCode, config, callback, PhotoSelectActivity.MODE_MUTI);
    }

    /**
     * The camera; the photo taken is handed back, saved in the take-photo folder.
     */
    public static void openCamera(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        open(requestCode, config, callback, PhotoSelectActivity.MODE_CAMERA);
    }

    /**
     * Crops the photo at photoPath around its centre (to a square when config asks for one) into a
     * new JPEG in the edit folder, and hands that back. The source file is left as it is. A large
     * photo is read at a halved size, as often as its longer side stays at least CROP_MAX_SIDE.
     */
    public static void openCrop(int requestCode, FunctionConfig config, String photoPath, OnHanlderResultCallback callback) {
        // openCrop stores the request code and callback but leaves functionConfig as the last
        // opening set it.
        GalleryFinal.requestCode = requestCode;
        GalleryFinal.callback = callback;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        options.inSampleSize = 1;
        // Doubles the sample size while the halved side stays at least 1280. A 5000px side gives
        // 5000/2 = 2500, so the size becomes 2; 5000/4 = 1250 stops the loop, and the photo is
        // read at 2500px. A 2000px side stays at 1. An unreadable file gives no usable size, so
        // the loop stops at once.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= CROP_MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap source = BitmapFactory.decodeFile(photoPath, options);
        // A null decode means the file could not be read as an image, and the failure goes to the
        // callback.
        if (source == null) {
            failure(getString(R.string.gf_crop_fail));
            return;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (config.isCropSquare()) {
            // A square crop takes the shorter side: 2500x1875 becomes 1875x1875, starting at x =
            // (2500-1875)/2 = 312.
            width = height = Math.min(width, height);
        }
        // Without a square crop, the width and height equal the source's, so both offsets are 0
        // and the whole photo is copied.
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        File folder = coreConfig.getEditPhotoCacheFolder();
        // Creates the folder if needed; its result is not read, so a failure shows up when the
        // file is opened.
        folder.mkdirs();
        // Named by the current time in milliseconds.
        File file = new File(folder, "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Written as JPEG at quality 90.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            failure(getString(R.string.gf_crop_fail));
            return;
        } finally {
            // The stream is closed on every path, including the early return; a failure to close
            // is ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Only the path is set on the returned PhotoInfo.
        PhotoInfo info = new PhotoInfo();
        info.setPhotoPath(file.getAbsolutePath());
        List<PhotoInfo> list = new ArrayList<>();
        list.add(info);
        success(list);
    }

    /**
     * Editing is cropping with the default config, which keeps the photo's own proportions.
     */
    public static void openEdit(int requestCode, String photoPath, OnHanlderResultCallback callback) {
        // A fresh default config has cropSquare off, so the whole photo is copied into a new file.
        openCrop(requestCode, new FunctionConfig.Builder().build(), photoPath, callback);
    }

    private static void open(int requestCode, FunctionConfig config, OnHanlderResultCallback callback, int mode) {
        GalleryFinal.requestCode = requestCode;
        GalleryFinal.functionConfig = config;
        GalleryFinal.callback = callback;
        Context context = coreConfig.getContext();
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.putExtra(PhotoSelectActivity.EXTRA_MODE, mode);
        // The stored context may not be an Activity, and starting an activity from any other
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static CoreConfig getCoreConfig() {
        return coreConfig;
    }

    static FunctionConfig getFunctionConfig() {
        return functionConfig;
    }

    static void success(List<PhotoInfo> photos) {
        // Logs the photo count only when debug was set on the core config.
        if (coreConfig.isDebug()) {
            Log.d(TAG, "request " + requestCode + ": " + photos.size() + " photo(s)");
        }
        // With no callback, the result is dropped.
        if (callback != null) {
            callback.onHanlderSuccess(requestCode, photos);
        }
    }

    static void failure(String errorMsg) {
        if (coreConfig.isDebug()) {
            Log.d(TAG, "request " + requestCode + " failed: " + errorMsg);
        }
        if (callback != null) {
            callback.onHanlderFailure(requestCode, errorMsg);
        }
    }

    private static String getString(int resId) {
        return coreConfig.getContext().getString(resId);
    }

    /**
     * Both methods receive the request code given to the opening that produced the result.
     */
    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
