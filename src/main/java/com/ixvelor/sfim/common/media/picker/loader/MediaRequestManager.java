/*
 * Makes RequestManager hand out MediaRequestBuilder instances by overriding as(). RequestManager's
 * asBitmap, asGif, asDrawable and load calls all build through as(), so the down-casts in this
 * class hold. It also keeps the manager's default options as MediaRequestOptions.
 */
package com.ixvelor.sfim.common.media.picker.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public class MediaRequestManager extends RequestManager {
  public MediaRequestManager(@NonNull Glide glide,
                             @NonNull com.bumptech.glide.manager.Lifecycle lifecycle, @NonNull RequestManagerTreeNode requestTracker, @NonNull
                               Context context) {
    super(glide, lifecycle, requestTracker, context);
  }

  @Override
  protected void setRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions toSet) {
    // A plain RequestOptions is copied into a new MediaRequestOptions through withOptions, so the
    // stored defaults are always of the subclass type. An instance that is already a
    // MediaRequestOptions passes through unchanged.
    super.setRequestOptions(toSet instanceof MediaRequestOptions ? toSet : new MediaRequestOptions().withOptions(toSet));
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<Drawable> load(@Nullable Integer resourceId) {
    return (MediaRequestBuilder<Drawable>) super.load(resourceId);
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<Drawable> load(@Nullable String string) {
    return (MediaRequestBuilder<Drawable>) super.load(string);
  }

  @CheckResult
  @NonNull
  public <ResourceType> MediaRequestBuilder<ResourceType> as(@NonNull Class<ResourceType>
                                                                 resourceClass) {
    // Every typed builder starts here, using the glide and context fields inherited from
    // RequestManager.
    return new MediaRequestBuilder<>(glide, this, resourceClass, context);
  }

  @Override
  @CheckResult
  @NonNull
  public RequestBuilder asBitmap() {
    // The plain-typed overrides forward to the typed Builder methods, which call super.asBitmap
    // and similar methods. Those build through the as() override above, so the casts hold and the
    // calls do not loop back here.
    return asBitmapBuilder();
  }

  @Override
  @CheckResult
  @NonNull
  public RequestBuilder asGif() {
    return asGifBuilder();
  }

  @Override
  @CheckResult
  @NonNull
  public RequestBuilder asDrawable() {
    return asDrawableBuilder();
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<Bitmap> asBitmapBuilder() {
    return (MediaRequestBuilder<Bitmap>) super.asBitmap();
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> asGifBuilder() {
    return (MediaRequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable>) super.asGif();
  }

  @CheckResult
  @NonNull
  public MediaRequestBuilder<Drawable> asDrawableBuilder() {
    return (MediaRequestBuilder<Drawable>) super.asDrawable();
  }

}
