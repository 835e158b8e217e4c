/*
 * Provides static entry points that cast Glide's request manager to MediaRequestManager, so that
 * chained calls return MediaRequestBuilder. Each cast succeeds only when Glide hands out
 * MediaRequestManager instances; otherwise the call throws ClassCastException.
 */
package com.ixvelor.sfim.common.media.picker.loader;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * Glide wrapper
 */
public final class MediaLoader {

  @NonNull
  public static MediaRequestManager with(@NonNull Activity activity) {
    return (MediaRequestManager) Glide.with(activity);
  }

  @NonNull
  public static MediaRequestManager with(@NonNull Fragment fragment) {
    // Glide 4.16 knows only androidx fragments; a support fragment loads with its activity.
    return (MediaRequestManager) Glide.with(fragment.getActivity());
  }

  @NonNull
  public static Glide get(@NonNull Context context) {
    return Glide.get(context);
  }

  @NonNull
  public static MediaRequestManager withApplication(@NonNull Context context) {
    return (MediaRequestManager) Glide.with(context);
  }
}
