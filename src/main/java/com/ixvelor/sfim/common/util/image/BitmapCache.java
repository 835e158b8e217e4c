/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by strings: a file path, a path with
 * ".thumbnail" added, or "res:" with a resource id. The same class also provides the size
 * arithmetic used for image bubbles and for compression. compress chains it together: read bounds,
 * decode near 1280 px, fit, scale, turn upright from EXIF, then write a JPEG named by the path's
 * md5 into the image cache folder.
 */
package com.ixvelor.sfim.common.util.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.LruCache;

import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.util.file.FileExistenceChecker;
import com.ixvelor.sfim.common.util.file.FileUtil;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.common.util.string.FileNameHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * In-memory bitmap cache (an eighth of the heap, keyed by path or resource id) plus the image
 * helpers around it: thumbnail sizes, EXIF rotation, scaling and JPEG compression.
 */
public class BitmapCache {

    /** Width and height of an image in pixels. */
    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** Longest side of compressed images. */
    private static final int COMPRESS_MAX_SIDE = 1280;
    private static final String THUMBNAIL_SUFFIX = ".thumbnail";

    /**
     * sizeOf returns bytes, so the limit is in bytes; a 256 MB heap gives a 32 MB cache, and the
     * least recently used bitmaps are evicted past that.
     */
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    // ---- cache ----

    /** The cached bitmap for key (a path, or a path + ".thumbnail"), or null. */
    public static Bitmap getBitmap(String key) {
        return key == null ? null : CACHE.get(key);
    }

    /** The image at path decoded for size {width, height}; cached by path. */
    public static Bitmap getBitmap(String path, int[] size) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap cached = CACHE.get(path);
        // A cached bitmap is reused only if it is at least as large as the size asked for;
        // otherwise the image is decoded again.
        if (cached != null && size != null && cached.getWidth() >= size[0] && cached.getHeight() >= size[1]) {
            return cached;
        }
        Bitmap bitmap = size == null ? BitmapLoader.loadBitmap(path)
                : BitmapLoader.loadThumbnail(path, size[0], size[1]);
        if (bitmap != null) {
            // The new decode replaces the entry under the same path key, whatever size the earlier
            // one had.
            CACHE.put(path, bitmap);
        }
        return bitmap;
    }

    /** The drawable resource as a bitmap, cached. */
    public static Bitmap getBitmap(int resId) {
        // The "res:" prefix keeps resource keys apart from file path keys.
        String key = "res:" + resId;
        Bitmap bitmap = CACHE.get(key);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(NimApplication.getInstance().getResources(), resId);
            if (bitmap != null) {
                CACHE.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /** Caches a thumbnail of the image file under its path + ".thumbnail". */
    public static void addToCache(Context context, File file) {
        if (file == null || !file.isFile()) {
            return;
        }
        // Thumbnails are square with a side of a third of the screen width, for example 360 px on
        // a 1080 px screen.
        int side = context.getResources().getDisplayMetrics().widthPixels / 3;
        Bitmap thumb = BitmapLoader.loadThumbnail(file.getAbsolutePath(), side, side);
        if (thumb != null) {
            CACHE.put(file.getAbsolutePath() + THUMBNAIL_SUFFIX, thumb);
        }
    }

    /** Copies the file into the image cache folder as md5(path).extension; null on failure. */
    public static File copyToCache(File file, String extension) {
        if (file == null || !file.isFile()) {
            return null;
        }
        // The name comes from the source's absolute path, so copying the same file again
        // overwrites the same cache file.
        String name = FileNameHelper.md5Hex(file.getAbsolutePath());
        if (!TextUtils.isEmpty(extension)) {
            name = name + "." + extension;
        }
        File dest = new File(StorageUtils.getImageCacheDir(), name);
        return FileExistenceChecker.copyFile(file.getAbsolutePath(), dest.getAbsolutePath()) ? dest : null;
    }

    // ---- sizes ----

    /** {width, height} of the image file scaled so its longer side is maxSide (never up). */
    public static int[] calculateImageSize(int maxSide, String path, boolean keepRatio) {
        int[] bounds = BitmapLoader.getBounds(path);
        // The bounds array is read as {width, height}.
        return fit(bounds[0], bounds[1], maxSide, keepRatio);
    }

    /** {width, height} of the drawable resource scaled to width maxWidth. */
    public static int[] getImageSize(int maxWidth, int resId, boolean keepRatio) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        Resources res = NimApplication.getInstance().getResources();
        BitmapFactory.decodeResource(res, resId, opts);
        int w = Math.max(0, opts.outWidth);
        int h = Math.max(0, opts.outHeight);
        if (w <= 0 || h <= 0) {
            // Without readable bounds the size falls back to a square of maxWidth.
            return new int[]{maxWidth, maxWidth};
        }
        if (!keepRatio) {
            return new int[]{maxWidth, h};
        }
        // The width is always set to maxWidth and the height follows the ratio, which can enlarge:
        // 200x100 with maxWidth 300 gives 300x150.
        return new int[]{maxWidth, Math.round((float) h * maxWidth / w)};
    }

    private static int[] fit(int w, int h, int maxSide, boolean keepRatio) {
        if (w <= 0 || h <= 0) {
            // Unknown bounds give a square of maxSide.
            return new int[]{maxSide, maxSide};
        }
        if (!keepRatio) {
            // Without keeping the ratio, each side is clamped on its own, so 2000x500 with maxSide
            // 1280 gives 1280x500.
            return new int[]{Math.min(w, maxSide), Math.min(h, maxSide)};
        }
        // A scale capped at 1 only shrinks. For example, 4000x3000 with maxSide 1280 scales by
        // 0.32 to 1280x960, while 800x600 stays as it is; each side is kept at least 1.
        float scale = Math.min(1f, (float) maxSide / Math.max(w, h));
        return new int[]{Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale))};
    }

    /** Bubble size for the image file: see scaleThumbnailSize. */
    public static ImageSize getThumbnailSize(int maxWidth, int minWidth, String path) {
        int[] bounds = BitmapLoader.getBounds(path);
        return scaleThumbnailSize(bounds[0], bounds[1], maxWidth, minWidth);
    }

    /**
     * Bubble size for an image of width x height: the longer side becomes at most maxWidth and
     * the shorter side at least minWidth, keeping the ratio where the two limits allow.
     */
    public static ImageSize scaleThumbnailSize(int width, int height, int maxWidth, int minWidth) {
        if (width <= 0 || height <= 0) {
            return new ImageSize(minWidth, minWidth);
        }
        // The first pass shrinks only: 1000x200 with maxWidth 400 scales by 0.4 to 400x80.
        float scale = Math.min(1f, (float) maxWidth / Math.max(width, height));
        int w = Math.round(width * scale);
        int h = Math.round(height * scale);
        // If the short side is under minWidth, both sides are enlarged to reach it and then each
        // is capped at maxWidth. 400x80 with minWidth 100 enlarges by 1.25 to 500x100, then the
        // cap gives 400x100, so the ratio gives way. 100x50 becomes 200x100 with the ratio kept.
        if (Math.min(w, h) < minWidth) {
            float up = (float) minWidth / Math.min(w, h);
            w = Math.min(maxWidth, Math.round(w * up));
            h = Math.min(maxWidth, Math.round(h * up));
        }
        // Keeps each side at least 1 pixel.
        return new ImageSize(Math.max(1, w), Math.max(1, h));
    }

    // ---- transforms ----

    /** Rotation in degrees (0, 90, 180, 270) recorded in the image's EXIF data. */
    public static int getExifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations also fall here and give 0.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        if (bitmap == null || degrees % 360 == 0) {
            // Angles that are multiples of 360, and a null bitmap, return the same instance; any
            // other angle returns a new bitmap and leaves the input as it is.
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        // The true flag filters the rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, double width, double height) {
        if (bitmap == null) {
            return null;
        }
        // Fractions are truncated, and each side is kept at least 1 pixel.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) width), Math.max(1, (int) height), true);
    }

    /**
     * A JPEG copy of the image in the image cache folder, at most 1280 px on its longer side and
     * upright; the original path when it cannot be read.
     */
    public static String compress(String path) {
        int[] bounds = BitmapLoader.getBounds(path);
        // Unreadable bounds mean the file is not a decodable image, so the original path is
        // returned as it is.
        if (bounds[0] <= 0 || bounds[1] <= 0) {
            return path;
        }
        Bitmap bitmap = BitmapLoader.loadThumbnail(path, COMPRESS_MAX_SIDE, COMPRESS_MAX_SIDE);
        if (bitmap == null) {
            return path;
        }
        // The decode may come back larger than 1280 px, so it is fitted again: 2000x1500 becomes
        // 1280x960 and is rescaled. Comparing widths alone is enough because fit keeps the ratio.
        int[] size = fit(bitmap.getWidth(), bitmap.getHeight(), COMPRESS_MAX_SIDE, true);
        if (size[0] != bitmap.getWidth()) {
            bitmap = scaleBitmap(bitmap, size[0], size[1]);
        }
        // Rotation runs after scaling; turning by 90 only swaps the sides, so the 1280 px limit
        // still holds.
        bitmap = rotateBitmap(getExifRotation(path), bitmap);
        // Compressing the same source path again writes over the same output file.
        File out = new File(StorageUtils.getImageCacheDir(), FileNameHelper.md5Hex(path) + ".jpg");
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(out);
            // Quality 80 JPEG; an image with alpha loses its transparency here.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return path;
        } finally {
            FileUtil.closeAll(os);
        }
    }
}
