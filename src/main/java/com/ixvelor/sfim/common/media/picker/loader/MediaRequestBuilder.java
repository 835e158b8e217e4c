package com.ixvelor.sfim.common.media.picker.loader;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.d_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.h;
import com.bumptech.glide.i;

/**
 * Glide request wrapper
 */
public class MediaRequestBuilder<TranscodeType> extends g_2<TranscodeType> implements
  Cloneable {

  MediaRequestBuilder(@NonNull d_2 glide, @NonNull h requestManager,
                      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Each override forwards to the typed b(...) overload, which calls the super a(...) and casts;
   * calling this.a there would loop.
   */
  @Override
  @CheckResult
  @NonNull
  public g_2 a(@Nullable com.bumptech.glide.e.d requestListener) {
    return b(requestListener);
  }

  @Override
  @CheckResult
  @NonNull
  public g_2 a(@NonNull com.bumptech.glide.e.e requestOptions) {
    return b(requestOptions);
  }

  @Override
  @CheckResult
  @NonNull
  public g_2 a(@NonNull i transitionOptions) {
    return b(transitionOptions);
  }

  @Override
  @CheckResult
  @NonNull
  public g_2 a(@DrawableRes @Nullable @RawRes Integer resourceId) {
    return b(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public g_2 a(@Nullable Object model) {
    return b(model);
  }

  @Override
  @CheckResult
  @NonNull
  public g_2 a(@Nullable String string) {
    return b(string);
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<TranscodeType> b(@DrawableRes @Nullable @RawRes Integer
                                                          resourceId) {
    return (MediaRequestBuilder<TranscodeType>) super.a(resourceId);
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<TranscodeType> b(@NonNull i<?, ? super
    TranscodeType> transitionOptions) {
    return (MediaRequestBuilder<TranscodeType>) super.a(transitionOptions);
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<TranscodeType> b(@Nullable Object model) {
    return (MediaRequestBuilder<TranscodeType>) super.a(model);
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<TranscodeType> b(@Nullable com.bumptech.glide.e.d<TranscodeType> requestListener) {
    return (MediaRequestBuilder<TranscodeType>) super.a(requestListener);
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<TranscodeType> b(@NonNull com.bumptech.glide.e.e requestOptions) {
    return (MediaRequestBuilder<TranscodeType>) super.a(requestOptions);
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<TranscodeType> b(@Nullable String string) {
    return (MediaRequestBuilder<TranscodeType>) super.a(string);
  }

  @CheckResult
  public MediaRequestBuilder<TranscodeType> cloneBuilder() {
    return (MediaRequestBuilder<TranscodeType>) super.b();
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<TranscodeType> a(@DrawableRes int resourceId) {
    // If current options are not MediaRequestOptions, they are wrapped by copying into a new
    // instance first, so no previously set option is lost; the result replaces field b.
    b = (a() instanceof MediaRequestOptions ?
      (MediaRequestOptions)
        a() :
      new MediaRequestOptions().withOptions(b)).withPlaceholder(resourceId);
    return (MediaRequestBuilder<TranscodeType>) this;
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<TranscodeType> a(boolean crossFade) {
    // Despite the parameter name, this sets the fallback flag, not a cross-fade.
    b = (a() instanceof MediaRequestOptions ?
      (MediaRequestOptions)
        a() :
      new MediaRequestOptions().withOptions(b)).withFallbackEnabled(crossFade);
    return (MediaRequestBuilder<TranscodeType>) this;
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<TranscodeType> b(@DrawableRes int resourceId) {
    b = (a() instanceof MediaRequestOptions ?
      (MediaRequestOptions)
        a() :
      new MediaRequestOptions().withOptions(b)).withErrorResource(resourceId);
    return (MediaRequestBuilder<TranscodeType>) this;
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.load.engine.i cacheStrategy) {
    b = (a() instanceof MediaRequestOptions ?
      (MediaRequestOptions)
        a() :
      new MediaRequestOptions().withOptions(b)).withCacheStrategy(cacheStrategy);
    return (MediaRequestBuilder<TranscodeType>) this;
  }

  /**
   * Clone goes through cloneBuilder so copies stay MediaRequestBuilder.
   */
  @Override
  @CheckResult
  public g_2 b() {
    return this.cloneBuilder();
  }

  @Override
  @CheckResult
  public Object clone() throws CloneNotSupportedException {
    return this.cloneBuilder();
  }

}
