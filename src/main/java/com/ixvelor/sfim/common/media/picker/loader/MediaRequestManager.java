package com.ixvelor.sfim.common.media.picker.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.d_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.h;
import com.bumptech.glide.manager.m;

/**
 * Request manager that hands out MediaRequestBuilder and keeps default options as
 * MediaRequestOptions.
 */
public class MediaRequestManager extends h {
  public MediaRequestManager(@NonNull d_2 glide,
                             @NonNull com.bumptech.glide.manager.h lifecycle, @NonNull m requestTracker, @NonNull
                               Context context) {
    super(glide, lifecycle, requestTracker, context);
  }

  /**
   * Library-named overrides forward to typed methods; those call super, never this, to avoid
   * recursion.
   */
  @Override
  @CheckResult
  @NonNull
  public g_2 a(@NonNull Class resourceClass) {
    return as(resourceClass);
  }

  @Override
  @CheckResult
  @NonNull
  public g_2 a(@Nullable Integer resourceId) {
    return load(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public g_2 a(@Nullable String string) {
    return load(string);
  }

  @Override
  protected void a(@NonNull com.bumptech.glide.e.e toSet) {
    // Wraps any plain options so later builder casts to MediaRequestOptions stay valid.
    super.a(toSet instanceof MediaRequestOptions ? toSet : new MediaRequestOptions().withOptions(toSet));
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<Drawable> load(@Nullable Integer resourceId) {
    return (MediaRequestBuilder<Drawable>) super.a(resourceId);
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<Drawable> load(@Nullable String string) {
    return (MediaRequestBuilder<Drawable>) super.a(string);
  }

  @CheckResult
  @NonNull
  public <ResourceType> MediaRequestBuilder<ResourceType> as(@NonNull Class<ResourceType>
                                                                 resourceClass) {
    // Every builder is created here, which is why casts in load and the as* methods hold.
    return new MediaRequestBuilder<>(a, this, resourceClass, b);
  }

  @Override
  @CheckResult
  @NonNull
  public g_2 f() {
    return asBitmapBuilder();
  }

  @Override
  @CheckResult
  @NonNull
  public g_2 g() {
    return asGifBuilder();
  }

  @Override
  @CheckResult
  @NonNull
  public g_2 h() {
    return asDrawableBuilder();
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<Bitmap> asBitmapBuilder() {
    return (MediaRequestBuilder<Bitmap>) super.f();
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<com.bumptech.glide.load.resource.d.c> asGifBuilder() {
    return (MediaRequestBuilder<com.bumptech.glide.load.resource.d.c>) super.g();
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<Drawable> asDrawableBuilder() {
    return (MediaRequestBuilder<Drawable>) super.h();
  }

}
