/*
 * A Glide application module, found through the @GlideModule annotation, that also holds static
 * helpers for loading images into ImageViews. The two authenticated loaders build the same three
 * request headers from the user token, a key string resource and the app signature. They wrap the
 * URL in a GlideUrl and load it as a bitmap, cached on disk under a signature tied to the caller's
 * cacheExpiryWindow. The given drawable shows while loading and on error. Every helper goes
 * through GlideHelper's request manager for the context.
 */
package com.mimefen.smartdevices.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;

import java.util.Objects;

/**
 * <p>CCGlide is a image utility class </p>
 */
@GlideModule
public class CCGlide extends AppGlideModule {

    /**
     * Bitmap load with auth headers and the error drawable; unlike loadAuthenticatedImage it also
     * applies the extra centerCrop() step.
     */
    public static void loadAuthenticatedBitmap(Context context, String url, ImageView imageView, Drawable errorImage, long cacheExpiryWindow) {

        // All three values are read again on every call; requireNonNull throws
        // NullPointerException before any request starts if the app signature lookup returns null.
        LazyHeaders headers = new LazyHeaders.Builder()
                .addHeader("token", ProfileDetailsVM.getProfileDetails().userToken)
                .addHeader("key", App.getContext().getResources().getString(R.string.key))
                .addHeader("identifier", Objects.requireNonNull(CommonUtils.getAppSignature(App.getContext().getPackageManager(), App.getContext().getPackageName())))
                .build();

        GlideUrl glideUrl = new GlideUrl(url, headers);

        // Returning false from both callbacks leaves Glide's default handling in place: the error
        // drawable is shown on failure and the bitmap is set into the view on success.
        RequestListener<Bitmap> listener = new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                //Resource is ready, you get the bitmap in `resource`
                //You can process it and return `false`

                return false;
            }
        };

        GlideHelper.getGlideRequestManager(context)
                .asBitmap()
                .load(glideUrl)
                .listener(listener)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .signature(new MediaStoreSignature(glideUrl.toString(), cacheExpiryWindow, 0))
                .placeholder(errorImage)
                .error(errorImage)
                .centerCrop()
                .into(imageView);
    }

    /**
     * Same as loadAuthenticatedBitmap without the centerCrop() step; keep the two header sets in step.
     */
    public static void loadAuthenticatedImage(Context context, String url, ImageView imageView, Drawable errorImage, long cacheExpiryWindow) {

        LazyHeaders headers = new LazyHeaders.Builder()
                .addHeader("token", ProfileDetailsVM.getProfileDetails().userToken)
                .addHeader("key", App.getContext().getResources().getString(R.string.key))
                .addHeader("identifier", Objects.requireNonNull(CommonUtils.getAppSignature(App.getContext().getPackageManager(), App.getContext().getPackageName())))
                .build();

        GlideUrl glideUrl = new GlideUrl(url, headers);

        RequestListener<Bitmap> listener = new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                //Resource is ready, you get the bitmap in `resource`
                //You can process it and return `false`

                return false;
            }
        };

        // Same chain as the bitmap variant but with no transformation, so Glide picks one from the
        // ImageView's scale type.
        GlideHelper.getGlideRequestManager(context)
                .asBitmap()
                .load(glideUrl)
                .listener(listener)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .signature(new MediaStoreSignature(glideUrl.toString(), cacheExpiryWindow, 0))
                .placeholder(errorImage)
                .error(errorImage)
                .into(imageView);
    }

    /**
     * Loads a local drawable resource with no headers, signature or placeholder.
     */
    public static void loadResourceImage(Context context, int resourceId, ImageView imageView) {
        GlideHelper.getGlideRequestManager(context).asDrawable().load(resourceId).into(imageView);
    }
}
