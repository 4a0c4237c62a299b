/*
 * An immutable per-opening setting, built through Builder and passed to GalleryFinal's open
 * methods, which keep it for the picker to read. Only the selection limit and the square-crop flag
 * are stored. The other builder methods change nothing and only return the builder, so chained
 * calls still work.
 */
package galleryfinal;

/**
 * What one opening of GalleryFinal allows: how many photos the multi picker takes, and whether a
 * crop is square.
 */
public class FunctionConfig {
    private final int mutiSelectMaxSize;
    private final boolean cropSquare;

    private FunctionConfig(Builder builder) {
        mutiSelectMaxSize = builder.mutiSelectMaxSize;
        cropSquare = builder.cropSquare;
    }

    int getMutiSelectMaxSize() {
        return mutiSelectMaxSize;
    }

    boolean isCropSquare() {
        return cropSquare;
    }

    /**
     * The picker has no camera tile and no preview, edit, rotate or crop step of its own, so those
     * switches are accepted and stay off however they are set; cropping is openCrop's job.
     */
    public static class Builder {
        /**
         * Nine photos unless set; the value is not checked, so 0 or a negative number is stored as
         * given.
         */
        private int mutiSelectMaxSize = 9;
        /**
         * Off by default, so openEdit's default config copies the whole photo.
         */
        private boolean cropSquare;

        public Builder setMutiSelectMaxSize(int maxSize) {
            this.mutiSelectMaxSize = maxSize;
            return this;
        }

        public Builder setCropSquare(boolean cropSquare) {
            this.cropSquare = cropSquare;
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            return this;
        }

        public Builder setEnableCamera(boolean enable) {
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            return this;
        }

        public Builder setForceCropEdit(boolean force) {
            return this;
        }

        public Builder setForceCrop(boolean force) {
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
