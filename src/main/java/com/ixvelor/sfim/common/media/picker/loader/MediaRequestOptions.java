package com.ixvelor.sfim.common.media.picker.loader;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.i;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Options subclass whose overrides return MediaRequestOptions so chained calls keep this type.
 */
public final class MediaRequestOptions extends com.bumptech.glide.e.e implements Cloneable {

  @NonNull
  public final MediaRequestOptions copyWithRetain() {
    return (MediaRequestOptions) super.h();
  }

  @NonNull
  public final MediaRequestOptions copyWithBase() {
    return (MediaRequestOptions) super.i();
  }

  /**
   * Every library-named override delegates to a typed wrapper that calls the super method and
   * casts back; the cast holds because each super call returns this object or a copy of this
   * subclass.
   */
  @CheckResult
  @Override
  public com.bumptech.glide.e.e a() {
    // copy() must call super.a(), not this.a(), or the two would recurse forever.
    return this.copy();
  }

  @CheckResult
  public final MediaRequestOptions copy() {
    return (MediaRequestOptions) super.a();
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions copyWithDefaults() {
    return (MediaRequestOptions) super.d();
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions copyWithFallback() {
    return (MediaRequestOptions) super.e();
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions copyWithCache() {
    return (MediaRequestOptions) super.f();
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions copyWithTransform() {
    return (MediaRequestOptions) super.g();
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.e.e d() {
    return this.copyWithDefaults();
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.e.e e() {
    return this.copyWithFallback();
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.e.e f() {
    return this.copyWithCache();
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.e.e g() {
    return this.copyWithTransform();
  }

  @NonNull
  @Override
  public com.bumptech.glide.e.e h() {
    return this.copyWithRetain();
  }

  @NonNull
  @Override
  public com.bumptech.glide.e.e i() {
    return this.copyWithBase();
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.e.e a(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
    return this.withThumbnail(sizeMultiplier);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.e.e a(int width, int height) {
    return this.withOverrideSize(width, height);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.e.e b(@DrawableRes int resourceId) {
    return this.withErrorResource(resourceId);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.e.e a(@DrawableRes int resourceId) {
    return this.withPlaceholder(resourceId);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.e.e b(boolean flag) {
    return this.withFallbackEnabled(flag);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.e.e a(@NonNull Priority priority) {
    return this.withPriority(priority);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.e.e a(@NonNull com.bumptech.glide.e.e options) {
    return this.withOptions(options);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.e.e a(@NonNull com.bumptech.glide.load.d option, @NonNull Object value) {
    return this.withOption(option, value);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.e.e a(@NonNull h transformation) {
    return this.withTransformation(transformation);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.e.e b(@NonNull com.bumptech.glide.load.c key) {
    return this.withSignature(key);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.e.e b(@NonNull i transcodeClazz) {
    return this.withCacheStrategy(transcodeClazz);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.e.e b(@NonNull Class clazz) {
    return this.withDecodeType(clazz);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.e.e a(@NonNull DownsampleStrategy strategy) {
    return this.withDownsampling(strategy);
  }

  @CheckResult
  @NonNull
  @Override
  public com.bumptech.glide.e.e a(boolean flag) {
    return this.withSkipMemory(flag);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withErrorResource(@DrawableRes int resourceId) {
    return (MediaRequestOptions) super.b(resourceId);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withPlaceholder(@DrawableRes int resourceId) {
    return (MediaRequestOptions) super.a(resourceId);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withFallbackEnabled(boolean flag) {
    return (MediaRequestOptions) super.b(flag);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withThumbnail(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
    return (MediaRequestOptions) super.a(sizeMultiplier);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withOverrideSize(int width, int height) {
    return (MediaRequestOptions) super.a(width, height);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withPriority(@NonNull Priority priority) {
    return (MediaRequestOptions) super.a(priority);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withOptions(@NonNull com.bumptech.glide.e.e options) {
    return (MediaRequestOptions) super.a(options);
  }

  @CheckResult
  @NonNull
  public final <T> MediaRequestOptions withOption(@NonNull com.bumptech.glide.load.d<T> option, @NonNull T value) {
    return (MediaRequestOptions) super.a(option, value);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withTransformation(@NonNull h<Bitmap> transformation) {
    return (MediaRequestOptions) super.a(transformation);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withSignature(@NonNull com.bumptech.glide.load.c key) {
    return (MediaRequestOptions) super.b(key);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withCacheStrategy(@NonNull i transcodeClazz) {
    return (MediaRequestOptions) super.b(transcodeClazz);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withDecodeType(@NonNull Class<?> clazz) {
    return (MediaRequestOptions) super.b(clazz);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withDownsampling(@NonNull DownsampleStrategy strategy) {
    return (MediaRequestOptions) super.a(strategy);
  }

  @CheckResult
  @NonNull
  public final MediaRequestOptions withSkipMemory(boolean flag) {
    return (MediaRequestOptions) super.a(flag);
  }

  /**
   * Cloning routes through copy() so the result stays a MediaRequestOptions.
   */
  @Override
  @CheckResult
  public Object clone() throws CloneNotSupportedException {
    return this.copy();
  }

}
