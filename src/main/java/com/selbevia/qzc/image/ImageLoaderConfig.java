/*
 * Holds per-request options for ImageLoader, which reads them in translateConfig and loadImage.
 * The nested Builder collects values with chainable setters, and build copies each field into a
 * new config through the private constructor. The config's own setters can still change a built
 * instance. A resource id of 0 means unset, since ImageLoader only applies ids above 0.
 */
package com.selbevia.qzc.image;

import android.graphics.Bitmap;

public class ImageLoaderConfig {
    /**
     * Mapped by name to Glide's Priority in translateConfig.
     */
    public enum LoadPriority {
        LOW, NORMAL, HIGH;
    }

    public enum NetworkPolicy {
        NO_CACHE, NO_STORE, OFFLINE;
    }

    /**
     * NO_CACHE skips Glide's memory cache for the request. NO_STORE sets the disk strategy to
     * NONE, overriding any CachePolicy.
     */
    public enum MemoryPolicy {
        NO_CACHE, NO_STORE;
    }

    /**
     * Mapped one-to-one to DiskCacheStrategy NONE, ALL, SOURCE and RESULT, and a null policy gives
     * SOURCE.
     */
    public enum CachePolicy {
        NO_STORE, ALL, SOURCE, RESULT;
    }

    /**
     * Values for fixType: CENTER_CROP becomes Glide's centerCrop and CENTER_INSIDE becomes
     * fitCenter.
     */
    public static final int FIX_TYPE_CENTER_CROP = 1;
    public static final int FIX_TYPE_CENTER_INSIDE = 2;
    public static final int FIX_TYPE_ONLY_SCALE = 3;

    private float rotateDegrees;
    private LoadPriority priority;
    private NetworkPolicy[] networkPolicies;
    private MemoryPolicy[] memoryPolicies;
    private CachePolicy cachePolicy;
    private Bitmap.Config decodingOptions;
    private ImageTargetSize imageSize;
    /**
     * ImageLoader casts this to String and uses it as the cache signature.
     */
    private Object tag;
    /**
     * An id of 0 or less counts as no drawable.
     */
    private int defResId;
    private int errorResId;
    private boolean noFade;
    private RoundedTransformationBuilder roundedTransformationBuilder;
    private int fixType;


    public static int getFixTypeCenterCrop() {
        return FIX_TYPE_CENTER_CROP;
    }

    public static int getFixTypeCenterInside() {
        return FIX_TYPE_CENTER_INSIDE;
    }

    public static int getFixTypeOnlyScale() {
        return FIX_TYPE_ONLY_SCALE;
    }

    public int getFixType() {
        return fixType;
    }

    public void setFixType(int fixType) {
        this.fixType = fixType;
    }

    public LoadPriority getPriority() {
        return priority;
    }

    public void setPriority(LoadPriority priority) {
        this.priority = priority;
    }

    public NetworkPolicy[] getNetworkPolicies() {
        return networkPolicies;
    }

    public void setNetworkPolicies(NetworkPolicy[] networkPolicies) {
        this.networkPolicies = networkPolicies;
    }

    public MemoryPolicy[] getMemoryPolicies() {
        return memoryPolicies;
    }

    public void setMemoryPolicies(MemoryPolicy[] memoryPolicies) {
        this.memoryPolicies = memoryPolicies;
    }

    public CachePolicy getCachePolicy() {
        return cachePolicy;
    }

    public void setCachePolicy(CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    public Bitmap.Config getDecodingOptions() {
        return decodingOptions;
    }

    public void setDecodingOptions(Bitmap.Config decodingOptions) {
        this.decodingOptions = decodingOptions;
    }

    public ImageTargetSize getImageSize() {
        return imageSize;
    }

    public void setImageSize(ImageTargetSize imageSize) {
        this.imageSize = imageSize;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public int getDefResId() {
        return defResId;
    }

    public void setDefResId(int defResId) {
        this.defResId = defResId;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public void setErrorResId(int errorResId) {
        this.errorResId = errorResId;
    }

    public boolean isNoFade() {
        return noFade;
    }

    public void setNoFade(boolean noFade) {
        this.noFade = noFade;
    }

    public float getRotateDegrees() {
        return rotateDegrees;
    }

    public void setRotateDegrees(float rotateDegrees) {
        this.rotateDegrees = rotateDegrees;
    }

    public RoundedTransformationBuilder getRoundedTransformationBuilder() {
        return roundedTransformationBuilder;
    }

    public void setRoundedTransformationBuilder(RoundedTransformationBuilder roundedTransformationBuilder) {
        this.roundedTransformationBuilder = roundedTransformationBuilder;
    }

    /**
     * Copies references, so the policy arrays stay shared with what the caller gave the Builder,
     * and later changes to those arrays show up here.
     */
    private ImageLoaderConfig(Builder builder) {
        priority = builder.priority;
        decodingOptions = builder.decodingOptions;
        imageSize = builder.imageSize;
        tag = builder.tag;
        defResId = builder.defResId;
        errorResId = builder.errorResId;
        noFade = builder.noFade;
        fixType = builder.fixType;
        networkPolicies = builder.networkPolicies;
        memoryPolicies = builder.memoryPolicies;
        cachePolicy = builder.cachePolicy;
        rotateDegrees = builder.rotateDegrees;
        roundedTransformationBuilder = builder.roundedTransformationBuilder;
    }

    /**
     * Defaults are RGB_565 decoding, rotation 0, noFade false, fixType 0 and ids 0; every other
     * option starts null.
     */
    public static class Builder {
        private LoadPriority priority;
        private NetworkPolicy[] networkPolicies;
        private MemoryPolicy[] memoryPolicies;
        private CachePolicy cachePolicy;
        private float rotateDegrees = 0;
        private Bitmap.Config decodingOptions = Bitmap.Config.RGB_565;
        private ImageTargetSize imageSize;
        private Object tag;
        private int defResId;
        private int errorResId;
        private boolean noFade = false;
        private RoundedTransformationBuilder roundedTransformationBuilder;
        private int fixType;

        public Builder setRoundedTransformationBuilder(RoundedTransformationBuilder roundedTransformationBuilder) {
            this.roundedTransformationBuilder = roundedTransformationBuilder;
            return this;
        }

        public Builder setRotateDegrees(float rotateDegrees) {
            this.rotateDegrees = rotateDegrees;
            return this;
        }

        /**
         * Writes the same field as setBitmapConfig but, unlike it, accepts null.
         */
        public Builder setImageConfig(Bitmap.Config config) {
            this.decodingOptions = config;
            return this;
        }

        public Builder setFixType(int fixType) {
            this.fixType = fixType;
            return this;
        }

        /**
         * Null is rejected here, but a non-String tag only fails later, when ImageLoader casts it.
         */
        public Builder setTag(Object tag) {
            if (tag == null) throw new IllegalArgumentException("tag can't be null");
            this.tag = tag;
            return this;
        }

        public Builder setNoFade(boolean noFade) {
            this.noFade = noFade;
            return this;
        }

        /**
         * Used as Glide's placeholder, and shown as the fallback when no error id is set.
         */
        public Builder setImageDefault(int resDrawable) {
            this.defResId = resDrawable;
            return this;
        }

        /**
         * Shown on failure, and it takes precedence over the default id in ImageLoader's fallback.
         */
        public Builder setImageOnFail(int resDrawable) {
            this.errorResId = resDrawable;
            return this;
        }

        public Builder setLoadPriority(LoadPriority loadPriority) {
            this.priority = loadPriority;
            return this;
        }

        public Builder setBitmapConfig(Bitmap.Config bitmapConfig) {
            if (bitmapConfig == null)
                throw new IllegalArgumentException("bitmapConfig can't be null");
            this.decodingOptions = bitmapConfig;
            return this;
        }

        public Builder setImageSize(ImageTargetSize imageSize) {
            this.imageSize = imageSize;
            return this;
        }

        public Builder setNetworkPolicies(NetworkPolicy[] networkPolicies) {
            this.networkPolicies = networkPolicies;
            return this;
        }

        public Builder setMemoryPolicies(MemoryPolicy[] memoryPolicies) {
            this.memoryPolicies = memoryPolicies;
            return this;
        }

        public Builder setCachePolicy(CachePolicy cachePolicy) {
            this.cachePolicy = cachePolicy;
            return this;
        }

        /**
         * Each call makes a separate config from the current builder values, so one builder can
         * produce several configs.
         */
        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
