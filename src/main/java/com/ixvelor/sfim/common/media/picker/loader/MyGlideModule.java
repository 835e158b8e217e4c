/*
 * Configures Glide to keep its disk cache in the app's external cache directory, and turns off
 * scanning the manifest for modules.
 */
package com.ixvelor.sfim.common.media.picker.loader;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;

import java.io.File;

public class MyGlideModule extends com.bumptech.glide.module.AppGlideModule {
  /**
   * Builds the path of a folder inside the external cache directory. If getExternalCacheDir
   * returns null, the File constructor treats the name as a relative path.
   */
  static String getDiskCacheDir(Context context) {
    return new File(context.getExternalCacheDir(), "image_manager_disk_cache").getAbsolutePath();
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    super.applyOptions(context, builder);
    builder.setDiskCache(new ExternalCacheDiskCacheFactory(context));
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return false;
  }

}
