/*
 * Decodes image files into bitmaps that fit in memory. getBounds reads only the file header to
 * learn the pixel size. loadThumbnail passes that size to sampleSize to pick a power-of-two sample
 * factor before the real decode. loadBitmap tries a full decode first and falls back to
 * loadThumbnail, bounded by the screen's pixel size, on OutOfMemoryError or when full size is not
 * asked for. createScaledBitmap decodes a resource, scales it to exact dimensions and recycles the
 * unscaled source.
 */
package com.ixvelor.sfim.common.util.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes bitmaps from files and resources, sampled down to the needed size.
 */
public class BitmapLoader {

    /** Width and height of the image file without decoding it ({0, 0} when unreadable). */
    public static int[] getBounds(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the header is read here, so no pixel memory is allocated and decodeFile returns
        // null.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // Any negative size left by a failed header read becomes 0, so callers only have to test
        // for <= 0.
        return new int[]{Math.max(0, opts.outWidth), Math.max(0, opts.outHeight)};
    }

    /** The image at full size, or sampled down when it would not fit in memory. */
    public static Bitmap loadBitmap(String path) {
        return loadBitmap(path, true);
    }

    /** The image; with fullSize false it is sampled to the screen size. */
    public static Bitmap loadBitmap(String path, boolean fullSize) {
        if (fullSize) {
            try {
                // A null result from an unreadable file is returned as it is; only an
                // OutOfMemoryError leads to the sampled decode below.
                return BitmapFactory.decodeFile(path);
            } catch (OutOfMemoryError e) {
                // fall back to a sampled decode
            }
        }
        // The system resources give the screen size in pixels without needing an app context.
        android.util.DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return loadThumbnail(path, dm.widthPixels, dm.heightPixels);
    }

    /** The image sampled so it is not much larger than maxWidth x maxHeight. */
    public static Bitmap loadThumbnail(String path, int maxWidth, int maxHeight) {
        int[] bounds = getBounds(path);
        // An unreadable or empty file gives null before any full decode is tried.
        if (bounds[0] <= 0 || bounds[1] <= 0) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize(bounds[0], bounds[1], maxWidth, maxHeight);
        try {
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** A resource image scaled to width x height. */
    public static Bitmap createScaledBitmap(Resources res, int resId, int width, int height) {
        Bitmap src = BitmapFactory.decodeResource(res, resId);
        if (src == null || width <= 0 || height <= 0) {
            return src;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, true);
        // Bitmap.createScaledBitmap can hand back the source itself when the size already matches,
        // so the source is recycled only when a new bitmap was made.
        if (scaled != src) {
            src.recycle();
        }
        return scaled;
    }

    /**
     * Doubles the factor while the image halved once more would still be at least the maximum in
     * both sides. For 4000x3000 with a 1000x700 maximum, factor 2 gives 2000x1500 and factor 4
     * gives 1000x750; factor 8 would give 500 < 1000, so the result is 4. A non-positive maximum
     * gives 1, which means no sampling.
     */
    static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        if (maxWidth <= 0 || maxHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }
}
