/*
 * Loads images into ImageViews and Bitmaps through Glide, sending GlideUrl network fetches over
 * OkHttp and keeping a disk cache in a directory this class picks. init builds the shared static
 * state: the OkHttp client, the cache directory, the disk cache and the configured Glide instance.
 * Each public load overload passes its source (URL string, Uri, resource id or File) to one of two
 * loadImage methods. The first takes a caller config. The second wraps the fallback ids in a new
 * config. Both hand off to load, which applies the config through translateConfig, attaches the
 * listener bridge and starts the request. The remaining methods read, measure or clear the caches.
 */
package com.selbevia.qzc.image;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;

import java.io.File;
import java.io.InputStream;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Static wrapper over Glide. init must run before any load, cache lookup or clear, because diskCache and
 * the Glide setup are only created there.
 */
public class ImageLoader {

    private static final String JOURNAL_FILE = "journal";
    /**
     * Used by translateConfig when a call passes no config. Only init(Context, ImageLoaderConfig)
     * sets it, and init(Context) leaves it as it was.
     */
    private static ImageLoaderConfig defaultImageLoaderConfig;
    private static Cache cache;
    /**
     * A new client is created on every init call, and it is the instance given to the OkHttp
     * loader factory registered with Glide.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Given to Glide through the builder, so getCache, clearCache and Glide's own requests all use
     * the same store.
     */
    public static DiskCache diskCache;
    /**
     * Kept across init calls. It stays null if createCacheDir failed, so the next init tries
     * again.
     */
    public static File cacheDir;
    private static final String CACHE_PATH = "wng-bitmaps";

    /**
     * Bounds for calculateDiskCacheSize: 5,242,880 and 52,428,800 bytes.
     */
    private static int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024;
    private static int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;
    static final int FILE = 1;
    static final int NETWORK = 0;
    static final int ASSETS = 2;
    static final int RESROUCEID = 3;
    static final int URI = 4;

    /**
     * Stores config as the fallback for every later load that is given a null config, then runs
     * the shared setup.
     */
    public static void init(Context context, ImageLoaderConfig config) {
        defaultImageLoaderConfig = config;
        init(context);
    }

    public static void init(Context context) {
        okHttpClient = new OkHttpClient();
        if (cacheDir == null)
            cacheDir = createCacheDir(context);
        GlideBuilder glideBuilder = new GlideBuilder(context);
        // The limit passed here comes from calculateMemoryCacheSize, so a 64 MB heap class gives
        // 8,388,608 bytes.
        diskCache = DiskLruCacheWrapper.get(cacheDir, calculateMemoryCacheSize(context));
        glideBuilder.setDiskCache(diskCache);

        // Must come before the Glide.get below, because that call would otherwise create Glide
        // with its default cache first.
        Glide.setup(glideBuilder);
        // Sends every GlideUrl fetch, which includes http and https strings, through the OkHttp
        // client instead of Glide's default connection.
        Glide.get(context).register(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(okHttpClient));
    }


    /**
     * The overloads differ only in source type; Glide's load(Object) in loadImage decides how each
     * one is read.
     */
    public static void load(String url, final ImageView imageView, final ImageLoaderConfig imageLoaderConfig, final ImageLoadingListener imageLoaderListener) {
        loadImage(url, imageView, imageLoaderConfig, imageLoaderListener);
    }

    public static void load(Uri uri, final ImageView imageView, final ImageLoaderConfig imageLoaderConfig, final ImageLoadingListener imageLoaderListener) {
        loadImage(uri, imageView, imageLoaderConfig, imageLoaderListener);
    }

    public static void load(int resId, final ImageView imageView, final ImageLoaderConfig imageLoaderConfig, final ImageLoadingListener imageLoaderListener) {
        loadImage(resId, imageView, imageLoaderConfig, imageLoaderListener);
    }

    public static void load(File file, final ImageView imageView, final ImageLoaderConfig imageLoaderConfig, final ImageLoadingListener imageLoaderListener) {
        loadImage(file, imageView, imageLoaderConfig, imageLoaderListener);
    }

    /**
     * These overloads take fallback resource ids instead of a config, and an id of 0 or less means
     * none.
     */
    public static void load(String url, final ImageView imageView, final int defResId, final int errResId, final ImageLoadingListener imageLoaderListener) {
        loadImage(url, imageView, defResId, errResId, imageLoaderListener);
    }

    public static void load(Uri uri, final ImageView imageView, final int defResId, final int errResId, final ImageLoadingListener imageLoaderListener) {
        loadImage(uri, imageView, defResId, errResId, imageLoaderListener);
    }

    public static void load(int resId, final ImageView imageView, final int defResId, final int errResId, final ImageLoadingListener imageLoaderListener) {
        loadImage(resId, imageView, defResId, errResId, imageLoaderListener);
    }

    public static void load(File file, final ImageView imageView, final int defResId, final int errResId, final ImageLoadingListener imageLoaderListener) {
        loadImage(file, imageView, defResId, errResId, imageLoaderListener);
    }

    /**
     * A null view or source never reaches Glide and never calls the listener; it only gets the
     * fallback image. Only IllegalArgumentException is caught, so any other exception from Glide
     * escapes to the caller.
     */
    private static void loadImage(Object imgObj, final ImageView imageView, final ImageLoaderConfig imageLoaderConfig, final ImageLoadingListener imageLoaderListener) {
        boolean doException = false;
        if (imageView == null || imgObj == null)
            doException = true;
        else {
            try {
                DrawableTypeRequest requestCreator = Glide.with(imageView.getContext()).load(imgObj);
                load(requestCreator, imageView, imageLoaderConfig, imageLoaderListener, imgObj);
            } catch (IllegalArgumentException e) {
                doException = true;
                if (imageLoaderListener != null) imageLoaderListener.onError();
            }
        }
        // The fallback needs a non-null config, and the error id wins over the default id. For
        // example, errorResId 0 with defResId 7 shows 7. Any exception from setImageResource is
        // dropped.
        if (doException && imageView != null && imageLoaderConfig != null) {
            try {
                if (imageLoaderConfig.getErrorResId() > 0)
                    imageView.setImageResource(imageLoaderConfig.getErrorResId());
                else if (imageLoaderConfig.getDefResId() > 0)
                    imageView.setImageResource(imageLoaderConfig.getDefResId());
            } catch (Exception e) {
            }
        }
    }

    /**
     * The config built here is never null, so this path never uses defaultImageLoaderConfig.
     * Unlike the config variant, it catches every Exception.
     */
    private static void loadImage(Object imgObj, final ImageView imageView, int defResId, int errResId, final ImageLoadingListener imageLoaderListener) {
        boolean doException = false;
        if (imageView == null || imgObj == null)
            doException = true;
        else {
            try {
                DrawableTypeRequest requestCreator = Glide.with(imageView.getContext()).load(imgObj);
                ImageLoaderConfig imageLoaderConfig = new ImageLoaderConfig.Builder().setImageDefault(defResId).setImageOnFail(errResId).build();
                load(requestCreator, imageView, imageLoaderConfig, imageLoaderListener, imgObj);
            } catch (Exception e) {
                doException = true;
                if (imageLoaderListener != null) imageLoaderListener.onError();
            }
        }
        // Uses the raw ids, so the fallback still works when building the config failed, and the
        // error id again takes precedence.
        if (doException && imageView != null) {
            if (errResId > 0) {
                try {
                    imageView.setImageResource(errResId);
                } catch (Exception e) {
                }
            } else if (defResId > 0) {
                try {
                    imageView.setImageResource(defResId);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Throws IllegalArgumentException on a null request or view. Both loadImage callers catch it
     * and turn it into onError plus the fallback image.
     */
    private static void load(DrawableTypeRequest requestCreator, final ImageView imageView, final ImageLoaderConfig imageLoaderConfig, final ImageLoadingListener imageLoaderListener, Object imgObj) {
        if (requestCreator == null || imageView == null) {
            throw new IllegalArgumentException("context==null | requestCreator ==null | imageView==null");
        }
        DrawableTypeRequest request = translateConfig(requestCreator, imageLoaderConfig, imgObj);
        // Both callbacks return false so Glide still does its usual target handling: it shows the
        // error drawable on failure and the image on success.
        request.listener(new RequestListener() {
            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                if (imageLoaderListener != null) imageLoaderListener.onError();
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (imageLoaderListener != null) imageLoaderListener.onSuccess();
                return false;
            }
        });
        request.into(imageView);
    }

    /**
     * Changes the request in place and returns the same object. If there is neither a passed
     * config nor a default, the request keeps all of Glide's defaults.
     */
    private static DrawableTypeRequest translateConfig(DrawableTypeRequest requestCreator, ImageLoaderConfig config, Object imgObj) {
        if (config == null) config = defaultImageLoaderConfig;
        if (config == null) return requestCreator;
        // The tag is cast to String, so a non-String tag throws ClassCastException here. The
        // signature changes the cache key, so the same source under another tag is fetched and
        // cached separately.
        if (config.getTag() != null) {
            StringSignature signature = new StringSignature((String) config.getTag());
            requestCreator.signature(signature);
        }
        if (config.getPriority() != null) {
            switch (config.getPriority()) {
                case HIGH:
                    requestCreator.priority(Priority.HIGH);
                    break;
                case NORMAL:
                    requestCreator.priority(Priority.NORMAL);
                    break;
                case LOW:
                    requestCreator.priority(Priority.LOW);
                    break;
                default:
                    break;
            }
        }
        // A null or unmatched policy gives SOURCE, which keeps only the original fetched data on
        // disk.
        if (config.getCachePolicy() != null) {
            switch (config.getCachePolicy()) {
                case NO_STORE:
                    requestCreator.diskCacheStrategy(DiskCacheStrategy.NONE);
                    break;
                case ALL:
                    requestCreator.diskCacheStrategy(DiskCacheStrategy.ALL);
                    break;
                case SOURCE:
                    requestCreator.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                    break;
                case RESULT:
                    requestCreator.diskCacheStrategy(DiskCacheStrategy.RESULT);
                    break;
                default:
                    requestCreator.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                    break;
            }

        } else {
            requestCreator.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        }
        // This runs after the cache policy, so MemoryPolicy.NO_STORE overrides it. For example,
        // CachePolicy.ALL with {NO_STORE} ends as DiskCacheStrategy.NONE.
        if (config.getMemoryPolicies() != null && config.getMemoryPolicies().length > 0) {
            for (ImageLoaderConfig.MemoryPolicy memoryPolicy : config.getMemoryPolicies()) {
                switch (memoryPolicy) {
                    case NO_CACHE:
                        requestCreator.skipMemoryCache(true);
                        break;
                    case NO_STORE:
                        requestCreator.diskCacheStrategy(DiskCacheStrategy.NONE);
                        break;
                    default:
                        break;
                }
            }
        }
        // Ids of 0 or below, the builder default, mean unset and are skipped.
        if (config.getErrorResId() > 0) requestCreator.error(config.getErrorResId());
        if (config.getDefResId() > 0) requestCreator.placeholder(config.getDefResId());

        if (config.isNoFade()) requestCreator.crossFade();
        requestCreator.dontAnimate();

        // A builder that returns null leaves the bitmap untransformed.
        if (config.getRoundedTransformationBuilder() != null) {
            Transformation<Bitmap> bitmap = config.getRoundedTransformationBuilder().build();
            if (bitmap != null) {
                requestCreator.bitmapTransform(bitmap);
            }
        }
        if (config.getImageSize() != null)
            requestCreator.override(config.getImageSize().getTargetWidth(), config.getImageSize().getTargetHeight());
        // Only the two named types change scaling. FIX_TYPE_ONLY_SCALE and the builder default 0
        // both reach default and apply neither centerCrop nor fitCenter.
        switch (config.getFixType()) {
            case ImageLoaderConfig.FIX_TYPE_CENTER_CROP:
                requestCreator.centerCrop();
                break;
            case ImageLoaderConfig.FIX_TYPE_CENTER_INSIDE:
                requestCreator.fitCenter();
                break;
            default:
                break;
        }
        return requestCreator;
    }

    /**
     * listener must be non-null, since onSuccess is called on it directly. The request follows the
     * lifecycle that Glide derives from context.
     */
    public static void getBitmap(Context context, String url, final BitmapLoadingListener listener) {
        Glide.with(context)
                .load(url)
                .asBitmap()
                .dontAnimate()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                        listener.onSuccess(bitmap);
                    }
                });
    }


    /**
     * Returns null when no entry exists for this key. diskCache must already be set by init.
     */
    public static File getCache(Context context, String uri) {
        return diskCache.get(new StringSignature(uri));
    }

    /**
     * Deletes the disk entry under the same StringSignature key that getCache reads, then empties
     * Glide's whole memory cache, not just this uri. Glide requires clearMemory to run on the main
     * thread.
     */
    public static void clearCache(Context context, String uri) {
        diskCache.delete(new StringSignature(uri));
        Glide.get(context).clearMemory();
    }

    /**
     * 获取磁盘缓存大小
     */
    public static synchronized long getCacheSize() {
        // Adds only the lengths of plain files directly inside cacheDir. Subdirectories are not
        // walked, and a null, missing or unlistable directory gives 0.
        long size = 0;
        if (cacheDir != null && cacheDir.exists()) {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File imageCache : files) {
                    if (imageCache.isFile()) {
                        size += imageCache.length();
                    }
                }
            }
        }
        return size;
    }

    public static void clearCache() {
        // Empties the whole disk cache shared with Glide and leaves the memory cache as it is.
        diskCache.clear();
    }

    /**
     * T comes from the assignment, so asking for the wrong service type throws ClassCastException
     * at the caller.
     */
    @SuppressWarnings("unchecked")
    private static <T> T getService(Context context, String name) {
        return (T) context.getSystemService(name);
    }

    /**
     * Uses the large heap class only when the app requests largeHeap and the platform is Honeycomb
     * or later. The division happens first: a 64 MB class gives 8 MiB, while 60 gives 7 MiB
     * because 60 / 8 is 7.
     */
    private static int calculateMemoryCacheSize(Context context) {
        ActivityManager am = getService(context, Context.ACTIVITY_SERVICE);
        boolean largeHeap = (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        int memoryClass = am.getMemoryClass();
        if (largeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            memoryClass = ActivityManagerHoneycomb.getLargeMemoryClass(am);
        }
        // An eighth of the available heap, in bytes.
        return memoryClass / 8 * 1024 * 1024;
    }


    /**
     * Returns the directory, creating it if missing, or null after printing the stack trace if any
     * exception occurs.
     */
    private static File createCacheDir(Context context) {
        File cacheDir = null;
        try {
            String cacheFilePath = getBitmapCachePath(context, CACHE_PATH);
            cacheDir = new File(cacheFilePath);
            if (cacheDir != null && !cacheDir.exists()) {
                cacheDir.mkdirs();
            }

        } catch (final Exception e) {
            e.printStackTrace();
            cacheDir = null;
        }

        return cacheDir;
    }


    /**
     * Starts from the internal cache dir and switches only when external storage is mounted. On
     * Froyo or older it uses the storage root; otherwise it uses the app's external cache dir, if
     * one is returned. paramName is appended after a separator in every case.
     */
    private static String getBitmapCachePath(Context context, String paramName) {
        String filepath = context.getCacheDir().getAbsolutePath() + File.separatorChar + paramName;
        if (isSDCardAvaliable()) {
            // if SDCard is available
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                filepath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + File.separatorChar
                        + paramName;
            } else {
                if (context.getExternalCacheDir() != null) {
                    filepath = context.getExternalCacheDir().getAbsolutePath()
                            + File.separatorChar + paramName;
                }
            }
        }
        return filepath;
    }

    /**
     * True only for MEDIA_MOUNTED, so read-only media counts as unavailable.
     */
    private static boolean isSDCardAvaliable() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Takes one fiftieth of the volume holding dir, and the long cast stops int overflow. For
     * example, 1,000,000 blocks of 4,096 bytes give 81,920,000, capped at 52,428,800, while
     * 100,000 such blocks give 8,192,000, which is kept. If StatFs rejects the path, the result is
     * the minimum.
     */
    private static long calculateDiskCacheSize(File dir) {
        long size = MIN_DISK_CACHE_SIZE;

        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            int BLOCK_COUNT = statFs.getBlockCount();
            int BLOCK_SIZE = statFs.getBlockSize();
            size = (long) BLOCK_COUNT * BLOCK_SIZE / 50;
            size = Math.min(size, MAX_DISK_CACHE_SIZE);
        } catch (IllegalArgumentException ignored) {
        }
        // Bound inside min/max size for disk cache.
        return Math.max(size, MIN_DISK_CACHE_SIZE);
    }

    /**
     * Keeps the getLargeMemoryClass call, added in Honeycomb, in its own class, which is reached
     * only after the SDK check in calculateMemoryCacheSize.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static class ActivityManagerHoneycomb {
        static int getLargeMemoryClass(ActivityManager activityManager) {
            return activityManager.getLargeMemoryClass();
        }
    }

}
