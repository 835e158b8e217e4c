/*
 * Static helpers that take a path string and treat an empty or null path as a failure. They return
 * false rather than throwing. Copy and save create the target's parent folders first, log
 * IOExceptions, and hand their streams to FileUtil.closeAll in a finally block. waitClosed polls a
 * file's length until two readings in a row match.
 */
package com.ixvelor.sfim.common.util.file;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixvelor.sfim.common.util.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File checks and small file operations by path: exists, copy, delete, save a bitmap, and wait
 * until a file being written stops growing.
 */
public class FileExistenceChecker {

    private static final String TAG = "FileExistenceChecker";

    public static boolean exists(String path) {
        // Also true for a directory, unlike isFileExists, which needs a regular file.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** Whether the file exists; a missing one is logged. */
    public static boolean check(String path) {
        boolean ok = isFileExists(path);
        if (!ok) {
            LogUtil.warn(TAG, "file missing: " + path);
        }
        return ok;
    }

    public static boolean deleteFile(String path) {
        // File.delete returns false for a missing file or a non-empty directory.
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    /** Copies src to dest (creating dest's folder); returns whether the copy succeeded. */
    public static boolean copyFile(String src, String dest) {
        if (!isFileExists(src) || TextUtils.isEmpty(dest)) {
            return false;
        }
        File out = new File(dest);
        // The mkdirs result is not checked; if the folder cannot be made, opening the stream fails
        // and the IOException path returns false.
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream os = null;
        try {
            in = new FileInputStream(src);
            os = new FileOutputStream(out);
            // Copies in 8 KB chunks until read returns -1 at end of file.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            os.flush();
            return true;
        } catch (IOException e) {
            LogUtil.error(TAG, "copy failed: " + e);
            return false;
        } finally {
            // Runs on success and on failure, so both streams reach closeAll whichever way the
            // copy ends.
            FileUtil.closeAll(in, os);
        }
    }

    /** Saves the bitmap as JPEG (PNG when it has alpha) at path; recycle frees it afterwards. */
    public static boolean saveBitmap(Bitmap bitmap, String path, boolean recycle) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            Bitmap.CompressFormat format = bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            // Quality 90 only affects JPEG; the result is compress's own success flag.
            return bitmap.compress(format, 90, os);
        } catch (IOException e) {
            LogUtil.error(TAG, "save bitmap failed: " + e);
            return false;
        } finally {
            FileUtil.closeAll(os);
            // Recycling happens in finally, so the bitmap is freed even when saving fails.
            if (recycle) {
                bitmap.recycle();
            }
        }
    }

    /** Waits (up to 3 s) until the file's size stops changing, i.e. its writer is done. */
    public static void waitClosed(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        long last = -1;
        // At most 30 polls 100 ms apart; the method then returns silently whether or not the size
        // has settled.
        for (int i = 0; i < 30; i++) {
            long size = file.length();
            // Needs a non-zero size read twice in a row. Sizes 0, 500, 800, 800 return on the
            // fourth read, while a file that stays empty waits out all 30 polls.
            if (size > 0 && size == last) {
                return;
            }
            last = size;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting at once.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
