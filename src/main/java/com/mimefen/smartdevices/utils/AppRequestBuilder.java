/*
 * Narrows the return type of Glide's chained request methods so that calls on an AppRequestBuilder
 * keep returning AppRequestBuilder rather than the parent RequestBuilder. Each override only
 * forwards to the parent and casts the result, adding no state or behaviour of its own. Instances
 * come from AppRequestManager.as, so a chain such as asBitmap().centerCrop().override(100, 100)
 * stays typed to this class through each overridden step until load ends it.
 */
package com.mimefen.smartdevices.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements
    Cloneable {

  /**
   * Package-private, so only code in this package can create one; AppRequestManager.as passes in
   * its own glide and context fields.
   */
  AppRequestBuilder(Glide glide, RequestManager requestManager,
      Class<TranscodeType> transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
    // The cast relies on the parent returning an object whose runtime class is this subclass;
    // every override below follows the same pattern.
    return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  @Override
  public AppRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
    return (AppRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @Override
  public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
    return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
  }

  @Override
  public AppRequestBuilder<TranscodeType> priority(Priority priority) {
    return (AppRequestBuilder<TranscodeType>) super.priority(priority);
  }

  @Override
  public AppRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
    return (AppRequestBuilder<TranscodeType>) super.placeholder(drawable);
  }

  @Override
  public AppRequestBuilder<TranscodeType> error(Drawable drawable) {
    return (AppRequestBuilder<TranscodeType>) super.error(drawable);
  }

  @Override
  public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean flag) {
    return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(flag);
  }

  @Override
  public AppRequestBuilder<TranscodeType> override(int width, int height) {
    return (AppRequestBuilder<TranscodeType>) super.override(width, height);
  }

  @Override
  public AppRequestBuilder<TranscodeType> signature(Key signature) {
    return (AppRequestBuilder<TranscodeType>) super.signature(signature);
  }

  @Override
  public AppRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
    return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
  }

  @Override
  public <Y> AppRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
    // Generic so the option key and value types must agree, for example an Option<Integer> paired
    // with an Integer value.
    return (AppRequestBuilder<TranscodeType>) super.set(option, value);
  }

  @Override
  public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
    return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
  }

  @Override
  public AppRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
    return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
  }

  @Override
  public AppRequestBuilder<TranscodeType> centerCrop() {
    return (AppRequestBuilder<TranscodeType>) super.centerCrop();
  }

  @Override
  public AppRequestBuilder<TranscodeType> fitCenter() {
    return (AppRequestBuilder<TranscodeType>) super.fitCenter();
  }

  @Override
  public AppRequestBuilder<TranscodeType> centerInside() {
    return (AppRequestBuilder<TranscodeType>) super.centerInside();
  }

  @Override
  public AppRequestBuilder<TranscodeType> circleCrop() {
    return (AppRequestBuilder<TranscodeType>) super.circleCrop();
  }

  @Override
  public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
    // Merges the given options into this builder; the argument may be any BaseRequestOptions, an
    // AppRequestOptions included.
    return (AppRequestBuilder<TranscodeType>) super.apply(options);
  }

  // type specific options

  /** {@inheritDoc} */
  @Override
  public AppRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
    // listener sets a single listener, while addListener below appends to those already set.
    return (AppRequestBuilder<TranscodeType>) super.listener(requestListener);
  }

  /** {@inheritDoc} */
  @Override
  public AppRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
    return (AppRequestBuilder<TranscodeType>) super.addListener(requestListener);
  }

  /** {@inheritDoc} */
  @Override
  public AppRequestBuilder<TranscodeType> load(Object model) {
    // Both load overloads set the model the request fetches; the Integer overload takes a resource
    // id.
    return (AppRequestBuilder<TranscodeType>) super.load(model);
  }

  /** {@inheritDoc} */
  @Override
  public AppRequestBuilder<TranscodeType> load(Integer model) {
    return (AppRequestBuilder<TranscodeType>) super.load(model);
  }

  /** {@inheritDoc} */
  @Override
  public AppRequestBuilder<TranscodeType> clone() {
    // Lets a configured chain be copied and then changed without touching the original builder.
    return (AppRequestBuilder<TranscodeType>) super.clone();
  }
}
