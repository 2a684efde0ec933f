// Stand-in for Glide (not served here): how far a decoded image may be scaled down towards the requested size.
package com.bumptech.glide.load.resource.bitmap;

public abstract class DownsampleStrategy {

    /** Keeps each side at least the requested size (the default). */
    public static final DownsampleStrategy AT_LEAST = new DownsampleStrategy() {
        @Override
        public float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            // Exact ratio here; Glide's AT_LEAST uses a power-of-two factor.
            return Math.max(1f * requestedWidth / sourceWidth, 1f * requestedHeight / sourceHeight);
        }
    };

    /** Keeps each side at most the requested size. */
    public static final DownsampleStrategy AT_MOST = new DownsampleStrategy() {
        @Override
        public float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            return Math.min(1f * requestedWidth / sourceWidth, 1f * requestedHeight / sourceHeight);
        }
    };

    /** Never scales. */
    public static final DownsampleStrategy NONE = new DownsampleStrategy() {
        @Override
        public float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            return 1f;
        }
    };

    /**
     * Glide's DEFAULT is CENTER_OUTSIDE.
     */
    public static final DownsampleStrategy DEFAULT = AT_LEAST;

    /** Returns the factor (at most 1 is used) the source would be scaled by to fit the request. */
    public abstract float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight);
}
