/*
 * Extends Glide's RequestOptions so that option calls return MediaRequestOptions. Each overridden
 * method forwards to a final method with a different name. That final method calls the superclass
 * method of the same kind and casts the result. The casts hold because the superclass returns this
 * object, or, when auto-clone is on, a copy made through clone(). clone() lands in copy() and
 * keeps the runtime class. MediaRequestManager relies on this type for its stored defaults.
 */
package com.ixvelor.sfim.common.media.picker.loader;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public final class MediaRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

  /**
   * The lock and autoClone overrides route to copyWithRetain and copyWithBase. These return this
   * same object with the superclass's locked or auto-clone state set.
   */
  @NonNull
  public final MediaRequestOptions copyWithRetain() {
    return (MediaRequestOptions) super.lock();
  }

  @NonNull
  public final MediaRequestOptions copyWithBase() {
    return (MediaRequestOptions) super.autoClone();
  }

  @CheckResult
  @Override
  public com.bumptech.glide.request.RequestOptions clone() {
    // copy() must call super.clone(), not this.clone(), or the two would recurse forever.
    return this.copy();
  }

  /**
   * This is the one path to RequestOptions.clone. The copy keeps the MediaRequestOptions runtime
   * class, which is what lets every cast here hold after an auto-clone.
   */
  @CheckResult
  public final MediaRequestOptions copy() {
    return (MediaRequestOptions) super.clone();
  }

  /**
   * copyWithDefaults, copyWithFallback, copyWithCache and copyWithTransform apply
   * optionalCenterCrop, centerCrop, optionalFitCenter and optionalCenterInside in that order. The
   * matching overrides below route to them.
   */
  @CheckResult
  @NonNull
  public final MediaRequestOptions copyWithDefaults() {
    return (MediaRequestOptions) super.optionalCenterCrop();
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions copyWithFallback() {
    return (MediaRequestOptions) super.centerCrop();
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions copyWithCache() {
    return (MediaRequestOptions) super.optionalFitCenter();
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions copyWithTransform() {
    return (MediaRequestOptions) super.optionalCenterInside();
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.request.RequestOptions optionalCenterCrop() {
    return this.copyWithDefaults();
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.request.RequestOptions centerCrop() {
    return this.copyWithFallback();
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.request.RequestOptions optionalFitCenter() {
    return this.copyWithCache();
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.request.RequestOptions optionalCenterInside() {
    return this.copyWithTransform();
  }

  @NonNull
  @Override
  public com.bumptech.glide.request.RequestOptions lock() {
    return this.copyWithRetain();
  }

  @NonNull
  @Override
  public com.bumptech.glide.request.RequestOptions autoClone() {
    return this.copyWithBase();
  }

  /**
   * This forwards to withThumbnail. The range annotation limits the value to between 0 and 1; for
   * example, 0.5 asks for half the target size.
   */
  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.request.RequestOptions sizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
    return this.withThumbnail(sizeMultiplier);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.request.RequestOptions override(int width, int height) {
    return this.withOverrideSize(width, height);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.request.RequestOptions error(@DrawableRes int resourceId) {
    return this.withErrorResource(resourceId);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.request.RequestOptions placeholder(@DrawableRes int resourceId) {
    return this.withPlaceholder(resourceId);
  }

  /**
   * This routes to withFallbackEnabled, which sets the superclass skipMemoryCache flag. A value of
   * true makes loads bypass the memory cache.
   */
  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.request.RequestOptions skipMemoryCache(boolean flag) {
    return this.withFallbackEnabled(flag);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.request.RequestOptions priority(@NonNull Priority priority) {
    return this.withPriority(priority);
  }

  /**
   * This merges another option set into this one through withOptions.
   * MediaRequestManager.setRequestOptions calls withOptions to convert plain options into this
   * type.
   */
  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.request.RequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> options) {
    return this.withOptions(options);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.request.RequestOptions set(@NonNull com.bumptech.glide.load.Option option, @NonNull Object value) {
    return this.withOption(option, value);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.request.RequestOptions transform(@NonNull Transformation transformation) {
    return this.withTransformation(transformation);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.request.RequestOptions signature(@NonNull com.bumptech.glide.load.Key key) {
    return this.withSignature(key);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.request.RequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy transcodeClazz) {
    return this.withCacheStrategy(transcodeClazz);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.request.RequestOptions decode(@NonNull Class clazz) {
    return this.withDecodeType(clazz);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.request.RequestOptions downsample(@NonNull DownsampleStrategy strategy) {
    return this.withDownsampling(strategy);
  }

  /**
   * This routes to withSkipMemory, which sets the superclass useAnimationPool flag.
   */
  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.request.RequestOptions useAnimationPool(boolean flag) {
    return this.withSkipMemory(flag);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withErrorResource(@DrawableRes int resourceId) {
    return (MediaRequestOptions) super.error(resourceId);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withPlaceholder(@DrawableRes int resourceId) {
    return (MediaRequestOptions) super.placeholder(resourceId);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withFallbackEnabled(boolean flag) {
    return (MediaRequestOptions) super.skipMemoryCache(flag);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withThumbnail(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
    return (MediaRequestOptions) super.sizeMultiplier(sizeMultiplier);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withOverrideSize(int width, int height) {
    return (MediaRequestOptions) super.override(width, height);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withPriority(@NonNull Priority priority) {
    return (MediaRequestOptions) super.priority(priority);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withOptions(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> options) {
    return (MediaRequestOptions) super.apply(options);
  }

  /**
   * Being generic over T ties the value's type to the option's type. The raw set override above
   * passes an unchecked Object through to this method.
   */
  @CheckResult
  @NonNull
  public final <T> MediaRequestOptions withOption(@NonNull com.bumptech.glide.load.Option<T> option, @NonNull T value) {
    return (MediaRequestOptions) super.set(option, value);
  }

  /**
   * This method takes a Transformation<Bitmap>, while the transform override accepts a raw
   * Transformation and passes it on unchecked.
   */
  @CheckResult
  @NonNull
  public final MediaRequestOptions withTransformation(@NonNull Transformation<Bitmap> transformation) {
    return (MediaRequestOptions) super.transform(transformation);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withSignature(@NonNull com.bumptech.glide.load.Key key) {
    return (MediaRequestOptions) super.signature(key);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withCacheStrategy(@NonNull DiskCacheStrategy transcodeClazz) {
    return (MediaRequestOptions) super.diskCacheStrategy(transcodeClazz);
  }

  /**
   * This sets the resource class that decoding must produce, for example Bitmap.class.
   */
  @CheckResult
  @NonNull
  public final MediaRequestOptions withDecodeType(@NonNull Class<?> clazz) {
    return (MediaRequestOptions) super.decode(clazz);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withDownsampling(@NonNull DownsampleStrategy strategy) {
    return (MediaRequestOptions) super.downsample(strategy);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withSkipMemory(boolean flag) {
    return (MediaRequestOptions) super.useAnimationPool(flag);
  }

}
