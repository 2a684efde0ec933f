/*
 * Mirrors Glide's RequestOptions with its chained setters overridden to return AppRequestOptions,
 * so options built here stay of this type across a chain. Each override forwards to the parent and
 * casts the result, holding no fields of its own. AppRequestManager.setRequestOptions converts
 * other options into this class through apply.
 */
package com.mimefen.smartdevices.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

final public class AppRequestOptions extends RequestOptions implements Cloneable {

  @Override
  public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
    return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
  }

  @Override
  public AppRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
    return (AppRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @Override
  public AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
    return (AppRequestOptions) super.diskCacheStrategy(strategy);
  }

  @Override
  public AppRequestOptions priority(Priority priority) {
    return (AppRequestOptions) super.priority(priority);
  }

  @Override
  public AppRequestOptions placeholder(Drawable drawable) {
    return (AppRequestOptions) super.placeholder(drawable);
  }

  @Override
  public AppRequestOptions error(Drawable drawable) {
    return (AppRequestOptions) super.error(drawable);
  }

  @Override
  public AppRequestOptions skipMemoryCache(boolean flag) {
    return (AppRequestOptions) super.skipMemoryCache(flag);
  }

  @Override
  public AppRequestOptions override(int width, int height) {
    // Width and height give the target size in pixels that loaded images are sized for.
    return (AppRequestOptions) super.override(width, height);
  }

  @Override
  public AppRequestOptions signature(Key signature) {
    return (AppRequestOptions) super.signature(signature);
  }

  @Override
  public AppRequestOptions clone() {
    // Returns a copy that can be changed without altering this instance; the cast relies on the
    // copy keeping this runtime class.
    return (AppRequestOptions) super.clone();
  }

  /**
   * The value type must match the option's type parameter, as with an Option<Integer> and an
   * Integer.
   */
  public <Y> AppRequestOptions set(Option<Y> option, Y y) {
    return (AppRequestOptions) super.set(option, y);
  }

  @Override
  public AppRequestOptions decode(Class<?> resourceClass) {
    return (AppRequestOptions) super.decode(resourceClass);
  }

  @Override
  public AppRequestOptions downsample(DownsampleStrategy strategy) {
    return (AppRequestOptions) super.downsample(strategy);
  }

  @Override
  public AppRequestOptions transform(Transformation<Bitmap> transformation) {
    return (AppRequestOptions) super.transform(transformation);
  }

  @Override
  public AppRequestOptions centerCrop() {
    return (AppRequestOptions) super.centerCrop();
  }

  @Override
  public AppRequestOptions fitCenter() {
    return (AppRequestOptions) super.fitCenter();
  }

  @Override
  public AppRequestOptions centerInside() {
    return (AppRequestOptions) super.centerInside();
  }

  @Override
  public AppRequestOptions circleCrop() {
    return (AppRequestOptions) super.circleCrop();
  }

  @Override
  public AppRequestOptions dontTransform() {
    // dontTransform and dontAnimate are overridden here but not in AppRequestBuilder, so called on
    // a builder they return the parent type.
    return (AppRequestOptions) super.dontTransform();
  }

  @Override
  public AppRequestOptions dontAnimate() {
    return (AppRequestOptions) super.dontAnimate();
  }

  @Override
  public AppRequestOptions apply(BaseRequestOptions<?> other) {
    // Merges the settings of other onto this instance; AppRequestManager calls it on a new
    // AppRequestOptions to convert plain options.
    return (AppRequestOptions) super.apply(other);
  }


}
