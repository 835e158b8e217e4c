package com.ixvelor.sfim.common.media.picker.loader;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.e_2;
import com.bumptech.glide.load.engine.b.f;

import java.io.File;

/**
 * Glide module that installs a disk cache built from the context.
 */
public class MyGlideModule extends com.bumptech.glide.c.a {
  /**
   * Cache path under external cache dir; getExternalCacheDir may return null, then the path
   * resolves relative to no parent.
   */
  static String getDiskCacheDir(Context context) {
    return new File(context.getExternalCacheDir(), "image_manager_disk_cache").getAbsolutePath();
  }

  @Override
  public void a(@NonNull Context context, @NonNull e_2 builder) {
    super.a(context, builder);
    builder.a(new f(context));
  }

  @Override
  public boolean c() {
    // Returning false opts out of manifest module parsing.
    return false;
  }

}
