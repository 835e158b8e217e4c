/*
 * The first pass reads only the bounds and MIME type; the second decodes at a power-of-two sample
 * size and re-encodes as JPEG at quality 85.
 */
package com.ixvelor.sfim.common.media.picker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ixvelor.sfim.common.util.file.FileUtil;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.utils.CryptoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picked image before it is sent: the longer side is halved until it fits MAX_SIDE and
 * the result is written as a JPEG into the image cache. GIFs, small images and files that do not
 * decode come back unchanged, so the result is never null.
 */
public class ImageCompressor {
    private static final String TAG = "ImageCompressor";
    private static final int MAX_SIDE = 1920;
    private static final int QUALITY = 85;

    public static File compress(File source) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        // A width or height of 0 or less means the file did not decode as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0 || "image/gif".equals(options.outMimeType)) {
            return source;
        }
        int sample = 1;
        // Example: for 4000x3000 the longer side is 2000 at sample 2, still over 1920, and 1000 at
        // sample 4, so the image decodes at about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // Images whose longer side is at most 1920 are returned as they are.
        if (sample == 1) {
            return source;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            return source;
        }
        File target = new File(StorageUtils.getImageCacheDir(),
                CryptoUtil.md5(source.getAbsolutePath() + source.lastModified()) + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            out.flush();
            return target;
        } catch (IOException e) {
            LogUtil.error(TAG, Log.getStackTraceString(e));
            // A failed write falls back to sending the original file.
            return source;
        } finally {
            FileUtil.closeAll(out);
            // The decoded bitmap is released on every path once it has been written or given up.
            bitmap.recycle();
        }
    }
}
