/*
 * Remembers one URL as the cache key and reads the matching image from the image loader's disk
 * cache.
 */
package com.ixvelor.sfim.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Looks up images of a page (the start-up ads) in the image loader's disk cache, keyed by their
 * URL. Nothing is downloaded here.
 */
public class PageTracker {

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The key is the URL itself, so callers pass it straight to getBitmap.
     */
    public String getCacheKey() {
        return url;
    }

    /**
     * The cached image for the key, or null when it is not cached or cannot be decoded.
     */
    public Bitmap getBitmap(String key) {
        // Checked first so the disk cache is asked for only once the loader has been initialised.
        if (key == null || !ImageLoader.getInstance().isInited()) {
            return null;
        }
        DiskCache cache = ImageLoader.getInstance().getDiskCache();
        File file = cache == null ? null : cache.get(key);
        if (file == null || !file.exists()) {
            return null;
        }
        // decodeFile returns null for a file that is not a readable image; the image is decoded at
        // full size.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
