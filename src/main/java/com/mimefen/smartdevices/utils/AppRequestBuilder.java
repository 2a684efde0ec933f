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

/**
 * Mirrors RequestBuilder with narrowed return types. Instances are made only by
 * AppRequestManager.as, so every cast to AppRequestBuilder refers to this same instance or its
 * clone.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements
    Cloneable {

  /**
   * Package-private so that builders are created only through AppRequestManager.
   */
  AppRequestBuilder(Glide glide, RequestManager requestManager,
      Class<TranscodeType> transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
    return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  @Override
  public AppRequestBuilder<TranscodeType> a(boolean flag) {
    return (AppRequestBuilder<TranscodeType>) super.a(flag);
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
  public AppRequestBuilder<TranscodeType> a(Drawable drawable) {
    return (AppRequestBuilder<TranscodeType>) super.a(drawable);
  }

  @Override
  public AppRequestBuilder<TranscodeType> b(Drawable drawable) {
    return (AppRequestBuilder<TranscodeType>) super.b(drawable);
  }

  @Override
  public AppRequestBuilder<TranscodeType> b(boolean flag) {
    return (AppRequestBuilder<TranscodeType>) super.b(flag);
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
    return (AppRequestBuilder<TranscodeType>) super.set(option, value);
  }

  @Override
  public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
    return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
  }

  @Override
  public AppRequestBuilder<TranscodeType> a(Transformation<Bitmap> transformation) {
    return (AppRequestBuilder<TranscodeType>) super.a(transformation);
  }

  @Override
  public AppRequestBuilder<TranscodeType> f() {
    return (AppRequestBuilder<TranscodeType>) super.f();
  }

  @Override
  public AppRequestBuilder<TranscodeType> g() {
    return (AppRequestBuilder<TranscodeType>) super.g();
  }

  @Override
  public AppRequestBuilder<TranscodeType> h() {
    return (AppRequestBuilder<TranscodeType>) super.h();
  }

  @Override
  public AppRequestBuilder<TranscodeType> i() {
    return (AppRequestBuilder<TranscodeType>) super.i();
  }

  @Override
  public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
    return (AppRequestBuilder<TranscodeType>) super.apply(options);
  }

  // type specific options

  /** {@inheritDoc} */
  @Override
  public AppRequestBuilder<TranscodeType> a(RequestListener<TranscodeType> requestListener) {
    return (AppRequestBuilder<TranscodeType>) super.a(requestListener);
  }

  /** {@inheritDoc} */
  @Override
  public AppRequestBuilder<TranscodeType> b(RequestListener<TranscodeType> requestListener) {
    return (AppRequestBuilder<TranscodeType>) super.b(requestListener);
  }

  /** {@inheritDoc} */
  @Override
  public AppRequestBuilder<TranscodeType> load(Object model) {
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
    // Clones keep the runtime class, so later chaining on the copy still returns
    // AppRequestBuilder.
    return (AppRequestBuilder<TranscodeType>) super.clone();
  }
}
