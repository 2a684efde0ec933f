// Stand-in for Glide (not served here): a transformation of a decoded resource to the target size.
package com.bumptech.glide.load;

import android.content.Context;

/**
 * Unlike Glide's, this takes the bare resource rather than a Resource and is not a Key.
 */
public interface Transformation<T> {
    /**
     * Returns the transformed resource; outWidth/outHeight are Target.SIZE_ORIGINAL when the size
     * is not known.
     */
    T transform(Context context, T resource, int outWidth, int outHeight);
}
