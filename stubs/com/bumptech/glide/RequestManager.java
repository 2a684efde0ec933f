// Stand-in for Glide (not served here): starts loads for one Context (asBitmap/asDrawable/asGif) with its default options.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class RequestManager {
    protected final Glide glide;
    protected final Context context;
    final Lifecycle lifecycle;
    private final RequestManagerTreeNode treeNode;
    private RequestOptions requestOptions;

    /**
     * Unlike Glide, the lifecycle is stored but never registered with, so loads are not paused or
     * cleared as the host stops or is destroyed.
     */
    public RequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        this.glide = glide;
        this.lifecycle = lifecycle;
        this.treeNode = treeNode;
        this.context = context;
        setRequestOptions(new RequestOptions());
    }

    protected void setRequestOptions(RequestOptions toSet) {
        this.requestOptions = toSet.clone();
    }

    RequestOptions getDefaultRequestOptions() {
        return requestOptions;
    }

    public <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new RequestBuilder<>(glide, this, resourceClass, context);
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return as(Bitmap.class);
    }

    public RequestBuilder<Drawable> asDrawable() {
        return as(Drawable.class);
    }

    public RequestBuilder<GifDrawable> asGif() {
        return as(GifDrawable.class);
    }
}
