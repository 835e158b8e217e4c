/*
 * Every cached or saved image is named by the MD5 of its URL, so the same URL always maps to the
 * same file and the cache check is a plain exists(). Writes go through writeBytes, which creates
 * parent directories and deletes a half-written file on failure; bitmaps are first JPEG-encoded in
 * memory at quality 90. Gallery saves also ask the media scanner to index the file and may show a
 * toast with the path or a failure message.
 */
package com.ixvelor.sfim.common.media.picker.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.util.file.FileUtil;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.storage.StorageType;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.utils.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image files for the viewers and pickers: the URL-keyed image cache (file name = MD5 of the URL,
 * the same naming BitmapSaveTask and SaveImageTask use), saving to the gallery folder, view
 * snapshots and the rendered team avatars. Paths returned are empty when saving failed.
 */
public class ImagePickerUtils {
    private static final String TAG = "ImagePickerUtils";

    /** The cache BitmapSaveTask fills: imageCache under the app's cache directory. */
    public static final File cacheDir = new File(
            com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(NimApplication.getInstance()),
            "imageCache");

    static {
        // Runs when the class loads; building cacheDir reads NimApplication.getInstance(), so the
        // application must be set before this class is first used.
        cacheDir.mkdirs();
    }

    public static boolean isCached(String url) {
        return isCached(url, cacheDir);
    }

    public static boolean isCached(String url, File dir) {
        // An empty or null URL counts as not cached, without hashing it.
        return !TextUtils.isEmpty(url) && new File(dir, CryptoUtil.md5(url)).exists();
    }

    public static String getCachedPath(String url, File dir) {
        // Only builds the path; the file may not exist, and unlike isCached there is no empty
        // check.
        return new File(dir, CryptoUtil.md5(url)).getAbsolutePath();
    }

    public static byte[] loadCachedBytes(String url) {
        // Null when nothing is cached for the URL or reading failed.
        return readBytes(new File(cacheDir, CryptoUtil.md5(url)));
    }

    public static Bitmap getCachedBitmap(String url) {
        // Null when the file is missing or does not decode.
        return BitmapFactory.decodeFile(getCachedPath(url, cacheDir));
    }

    /** Writes the bitmap into the cache under its URL; returns the file path. */
    public static String saveToCache(Bitmap bitmap, String url) {
        File file = new File(cacheDir, CryptoUtil.md5(url));
        // Empty string when encoding or writing failed.
        return writeBitmap(bitmap, file) ? file.getAbsolutePath() : "";
    }

    /**
     * toGallery false keeps a cached copy for sharing and returns its path; true saves into the
     * gallery folder and tells the user where.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, boolean toGallery, String url) {
        if (toGallery) {
            // Gallery saves started here always show a toast.
            return saveToGallery(context, bitmap, true, url);
        }
        return saveToCache(bitmap, url);
    }

    public static String saveToGallery(Context context, Bitmap bitmap, boolean showToast, String url) {
        // The gallery copy gets a .jpg suffix, unlike the suffix-less cache file.
        File file = new File(StorageUtils.getSaveDir(), CryptoUtil.md5(url) + ".jpg");
        // A null bitmap counts as a failed save, giving the failure toast and an empty path.
        boolean saved = bitmap != null && writeBitmap(bitmap, file);
        return afterGallerySave(context, file, saved, showToast);
    }

    /**
     * Same as saveBitmap for raw image bytes (GIFs stay animated): false caches them for sharing,
     * true saves them into the gallery folder.
     */
    public static String prepareImageFile(Context context, byte[] data, boolean toGallery, String url) {
        if (!toGallery) {
            File file = new File(cacheDir, CryptoUtil.md5(url));
            return writeBytes(data, file) ? file.getAbsolutePath() : "";
        }
        // The suffix follows the bytes, not the URL: data starting with GIF8 is saved as .gif,
        // anything else as .jpg.
        File file = new File(StorageUtils.getSaveDir(), CryptoUtil.md5(url) + (isGifData(data) ? ".gif" : ".jpg"));
        return afterGallerySave(context, file, writeBytes(data, file), true);
    }

    private static String afterGallerySave(Context context, File file, boolean saved, boolean showToast) {
        if (!saved) {
            if (showToast) {
                ToastUtil.show(context, R.string.picture_save_fail);
            }
            return "";
        }
        // The scan broadcast lets gallery apps list the new file without waiting for a full
        // rescan.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        if (showToast) {
            ToastUtil.show(context, context.getString(R.string.picture_save_to) + file.getAbsolutePath());
        }
        return file.getAbsolutePath();
    }

    /** A path on this device rather than a web address. */
    public static boolean isLocalImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Both the file: scheme form and a bare absolute path count; any other form is treated as
        // remote.
        return url.startsWith("file://") || url.startsWith("/");
    }

    public static Bitmap loadLocalImage(String url) {
        String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
        return BitmapFactory.decodeFile(path);
    }

    /** GIF files start with "GIF8". */
    public static boolean isGifData(byte[] data) {
        // Needs at least four bytes; a null or shorter array is not a GIF.
        return data != null && data.length >= 4
                && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8';
    }

    /** Draws the laid-out view; null when it has no size yet. */
    public static Bitmap captureView(View view) {
        // A view not yet laid out has zero size, and createBitmap would throw for that, so null is
        // returned instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws the laid-out view over the given background colour; null when it has no size yet. */
    public static Bitmap getViewBitmap(View view, int backgroundColor) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The colour fills the bitmap first so transparent parts of the view show it, which
        // matters once the bitmap is saved as a JPEG without alpha.
        canvas.drawColor(backgroundColor);
        view.draw(canvas);
        return bitmap;
    }

    /** File of the avatar rendered for a team. */
    public static File getAvatarFile(String teamId) {
        // Each team has one fixed file name, so a new render overwrites the old one.
        return new File(StorageUtils.getWritePath(NimApplication.getInstance(),
                "team_avatar_" + teamId + ".jpg", StorageType.TYPE_IMAGE));
    }

    public static boolean hasAvatarFile(String teamId) {
        return getAvatarFile(teamId).exists();
    }

    /** Saves a rendered team avatar; null when writing failed. */
    public static File saveAvatarBitmap(Bitmap bitmap, String teamId) {
        File file = getAvatarFile(teamId);
        // Returns null rather than an empty path, unlike the URL-keyed save methods.
        return writeBitmap(bitmap, file) ? file : null;
    }

    private static boolean writeBitmap(Bitmap bitmap, File file) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoding into memory first means a failed compress leaves no file behind.
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
            return false;
        }
        return writeBytes(out.toByteArray(), file);
    }

    private static boolean writeBytes(byte[] data, File file) {
        if (data == null) {
            return false;
        }
        if (file.getParentFile() != null) {
            // The mkdirs result is not checked; a missing directory shows up as the write below
            // failing.
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtil.error(TAG, Log.getStackTraceString(e));
            // A partly written file is removed so later exists() checks do not treat it as cached.
            file.delete();
            return false;
        } finally {
            FileUtil.closeAll(out);
        }
    }

    private static byte[] readBytes(File file) {
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            LogUtil.error(TAG, Log.getStackTraceString(e));
            // Any read error gives null, the same as a missing file.
            return null;
        } finally {
            FileUtil.closeAll(in);
        }
    }
}
