// Stand-in for Glide (not served here): a GIF shown as its first frame (no animation here).
package com.bumptech.glide.load.resource.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {
    public GifDrawable(Resources resources, Bitmap firstFrame) {
        super(resources, firstFrame);
    }

    public Bitmap getFirstFrame() {
        return getBitmap();
    }
}
