package com.ixvelor.sfim.common.media.picker.loader;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.bumptech.glide.d_2;

/**
 * Glide wrapper
 */
public final class MediaLoader {

  /**
   * Casts assume Glide was configured to produce MediaRequestManager instances; otherwise these
   * throw ClassCastException.
   */
  @NonNull
  public static MediaRequestManager with(@NonNull Activity activity) {
    return (MediaRequestManager) d_2.a(activity);
  }

  @NonNull
  public static MediaRequestManager with(@NonNull Fragment fragment) {
    return (MediaRequestManager) d_2.a(fragment);
  }

  /**
   * Returns the Glide instance itself, not a request manager.
   */
  @NonNull
  public static d_2 with(@NonNull Context context) {
    return d_2.a(context);
  }

  @NonNull
  public static MediaRequestManager withApplication(@NonNull Context context) {
    return (MediaRequestManager) d_2.b(context);
  }
}
