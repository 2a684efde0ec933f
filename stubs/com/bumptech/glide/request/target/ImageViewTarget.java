// Stand-in for Glide (not served here): shows placeholder, error drawable and the loaded Bitmap/Drawable in an ImageView.
package com.bumptech.glide.request.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.transition.Transition;

public class ImageViewTarget<Z> implements Target<Z> {
    protected final ImageView view;

    public ImageViewTarget(ImageView view) {
        if (view == null) {
            throw new NullPointerException("view must not be null");
        }
        this.view = view;
    }

    public ImageView getView() {
        return view;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        view.setImageDrawable(errorDrawable);
    }

    @Override
    public void onResourceReady(Z resource, Transition<? super Z> transition) {
        // Ignores the transition, which Glide runs before its subclasses set the resource.
        if (resource instanceof Bitmap) {
            view.setImageBitmap((Bitmap) resource);
        } else if (resource instanceof Drawable) {
            view.setImageDrawable((Drawable) resource);
        }
    }
}
