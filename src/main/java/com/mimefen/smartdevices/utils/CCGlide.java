package com.mimefen.smartdevices.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;

import java.util.Objects;

/**
 * <p>CCGlide is a image utility class </p>
 */
public class CCGlide extends com.bumptech.glide.c.a_2 {

    /**
     * Bitmap load with auth headers and the error drawable; unlike loadAuthenticatedImage it also
     * applies the extra M() step.
     */
    public static void loadAuthenticatedBitmap(Context context, String url, ImageView imageView, Drawable errorImage, long cacheExpiryWindow) {

        // Throws NullPointerException when getAppSignature returns null, before any request is
        // made.
        LazyHeaders headers = new LazyHeaders.Builder()
                .a("token", ProfileDetailsVM.getProfileDetails().token)
                .a("key", App.getContext().getResources().getString(R.string.key))
                .a("identifier", Objects.requireNonNull(CommonUtils.getAppSignature(App.getContext().getPackageManager(), App.getContext().getPackageName())))
                .build();

        GlideUrl glideUrl = new GlideUrl(url, headers);

        // Both callbacks return false, leaving Glide to set the error image or bitmap on the
        // target itself.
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
                .j()
                .b(glideUrl)
                .c(listener)
                .b(com.bumptech.glide.load.engine.j.a)
                .b(new com.bumptech.glide.f.c(glideUrl.toString(), cacheExpiryWindow, 0))
                .d(errorImage)
                .c(errorImage)
                .M()
                .a(imageView);
    }

    /**
     * Same as loadAuthenticatedBitmap without the M() step; keep the two header sets in step.
     */
    public static void loadAuthenticatedImage(Context context, String url, ImageView imageView, Drawable errorImage, long cacheExpiryWindow) {

        LazyHeaders headers = new LazyHeaders.Builder()
                .a("token", ProfileDetailsVM.getProfileDetails().token)
                .a("key", App.getContext().getResources().getString(R.string.key))
                .a("identifier", Objects.requireNonNull(CommonUtils.getAppSignature(App.getContext().getPackageManager(), App.getContext().getPackageName())))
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

        GlideHelper.getGlideRequestManager(context)
                .j()
                .b(glideUrl)
                .c(listener)
                .b(com.bumptech.glide.load.engine.j.a)
                .b(new com.bumptech.glide.f.c(glideUrl.toString(), cacheExpiryWindow, 0))
                .d(errorImage)
                .c(errorImage)
                .a(imageView);
    }

    public static void loadResourceImage(Context context, int resourceId, ImageView imageView) {
        GlideHelper.getGlideRequestManager(context).k().b(resourceId).a(imageView);
    }
}
