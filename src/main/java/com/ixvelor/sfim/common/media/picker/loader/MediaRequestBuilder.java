/*
 * Narrows the return type of common RequestBuilder calls to MediaRequestBuilder, so a chain of
 * calls keeps this type. Each method calls the matching superclass method and casts its result.
 * The cast holds because the superclass returns either this builder or a clone of it, and cloning
 * keeps the runtime class. MediaRequestManager.as creates the instances through the
 * package-private constructor.
 */
package com.ixvelor.sfim.common.media.picker.loader;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;

/**
 * Glide request wrapper
 */
public class MediaRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements
  Cloneable {

  /**
   * The arguments go straight to RequestBuilder. transcodeClass fixes TranscodeType; for example,
   * asBitmapBuilder ends up here with Bitmap.class.
   */
  MediaRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
                      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<TranscodeType> load(@DrawableRes @Nullable @RawRes Integer
                                                          resourceId) {
    return (MediaRequestBuilder<TranscodeType>) super.load(resourceId);
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<TranscodeType> transition(@NonNull TransitionOptions<?, ? super
    TranscodeType> transitionOptions) {
    return (MediaRequestBuilder<TranscodeType>) super.transition(transitionOptions);
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<TranscodeType> load(@Nullable Object model) {
    return (MediaRequestBuilder<TranscodeType>) super.load(model);
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<TranscodeType> listener(@Nullable com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
    return (MediaRequestBuilder<TranscodeType>) super.listener(requestListener);
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<TranscodeType> apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
    return (MediaRequestBuilder<TranscodeType>) super.apply(requestOptions);
  }

  /**
   * This overload must be overridden for chaining to keep its type. Without it, a String argument
   * would bind to RequestBuilder.load(String), the more specific match, and return the plain
   * RequestBuilder type.
   */
  @CheckResult
  @NonNull
  public MediaRequestBuilder<TranscodeType> load(@Nullable String string) {
    return (MediaRequestBuilder<TranscodeType>) super.load(string);
  }

  /**
   * This calls RequestBuilder.clone directly, not this.clone, which leads back here. That keeps
   * the pair from recursing.
   */
  @CheckResult
  public MediaRequestBuilder<TranscodeType> cloneBuilder() {
    return (MediaRequestBuilder<TranscodeType>) super.clone();
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
    return (MediaRequestBuilder<TranscodeType>) super.placeholder(resourceId);
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<TranscodeType> skipMemoryCache(boolean crossFade) {
    // Despite the parameter name, this sets skipMemoryCache, not a cross-fade.
    return (MediaRequestBuilder<TranscodeType>) super.skipMemoryCache(crossFade);
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
    return (MediaRequestBuilder<TranscodeType>) super.error(resourceId);
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy cacheStrategy) {
    return (MediaRequestBuilder<TranscodeType>) super.diskCacheStrategy(cacheStrategy);
  }

  /**
   * Any caller of RequestBuilder.clone, including the library itself, receives a
   * MediaRequestBuilder copy through cloneBuilder.
   */
  @Override
  @CheckResult
  public RequestBuilder clone() {
    return this.cloneBuilder();
  }

}
