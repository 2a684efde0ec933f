/*
 * Hands out AppRequestBuilder instances in place of Glide's own builders and keeps its default
 * request options held as AppRequestOptions. as() is the single place a builder is created here,
 * and the typed shortcuts below depend on it.
 */
package com.mimefen.smartdevices.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {
  public AppRequestManager(Glide glide, Lifecycle lifecycle,
      RequestManagerTreeNode treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <ResourceType> AppRequestBuilder<ResourceType> as(
      Class<ResourceType> resourceClass) {
    // The parent asBitmap and asGif build their builders through as(), which is why their casts
    // below hold.
    return new AppRequestBuilder<>(this.glide, this, resourceClass,
        this.context);
  }

  /** {@inheritDoc} */
  @Override
  public AppRequestBuilder<Bitmap> asBitmap() {
    return (AppRequestBuilder<Bitmap>) super.asBitmap();
  }
  /** {@inheritDoc} */
  @Override
  public AppRequestBuilder<GifDrawable> asGif() {
    return (AppRequestBuilder<GifDrawable>) super.asGif();
  }

  @Override
  protected void setRequestOptions(RequestOptions options) {
    // A plain RequestOptions is merged into a fresh AppRequestOptions, so the stored options
    // always keep this subclass.
    if (options instanceof AppRequestOptions) {
      super.setRequestOptions(options);
    } else {
      super.setRequestOptions(new AppRequestOptions().apply(options));
    }
  }
}
