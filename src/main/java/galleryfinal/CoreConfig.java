/*
 * An immutable set of process-wide settings, built through Builder. The context, image loader and
 * theme are required when the builder is created; the debug flag and the two folders are optional.
 * GalleryFinal.init stores the built config, and the rest of the package reads it back through
 * GalleryFinal.getCoreConfig.
 */
package galleryfinal;

import android.content.Context;

import java.io.File;

/**
 * What GalleryFinal needs for the whole process: a context to open its screens from, the
 * thumbnail loader, the theme, and the folders that taken and cropped photos are written to.
 */
public class CoreConfig {
    private final Context context;
    private final ImageLoader imageLoader;
    private final ThemeConfig themeConfig;
    private final boolean debug;
    /**
     * Null unless set on the builder; openCrop calls mkdirs on it directly, so cropping needs it
     * to be set.
     */
    private final File editPhotoCacheFolder;
    /**
     * Null unless set on the builder.
     */
    private final File takePhotoFolder;

    private CoreConfig(Builder builder) {
        // The builder's values are copied once, so changing the builder later does not affect a
        // config already built.
        context = builder.context;
        imageLoader = builder.imageLoader;
        themeConfig = builder.themeConfig;
        debug = builder.debug;
        editPhotoCacheFolder = builder.editPhotoCacheFolder;
        takePhotoFolder = builder.takePhotoFolder;
    }

    Context getContext() {
        return context;
    }

    ImageLoader getImageLoader() {
        return imageLoader;
    }

    ThemeConfig getThemeConfig() {
        return themeConfig;
    }

    boolean isDebug() {
        return debug;
    }

    File getEditPhotoCacheFolder() {
        return editPhotoCacheFolder;
    }

    File getTakePhotoFolder() {
        return takePhotoFolder;
    }

    public static class Builder {
        /**
         * These three are required and cannot be changed afterwards; nothing checks them for null.
         */
        private final Context context;
        private final ImageLoader imageLoader;
        private final ThemeConfig themeConfig;
        private boolean debug;
        private File editPhotoCacheFolder;
        private File takePhotoFolder;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            this.context = context;
            this.imageLoader = imageLoader;
            this.themeConfig = themeConfig;
        }

        /**
         * When on, every result and failure handed to a callback is logged.
         */
        public Builder setDebug(boolean debug) {
            // Off by default.
            this.debug = debug;
            return this;
        }

        /**
         * Where cropped photos are written.
         */
        public Builder setEditPhotoCacheFolder(File folder) {
            this.editPhotoCacheFolder = folder;
            return this;
        }

        /**
         * Where photos from the camera are written; the picker lists this folder as well as the
         * media store.
         */
        public Builder setTakePhotoFolder(File folder) {
            this.takePhotoFolder = folder;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values.
         */
        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }
}
