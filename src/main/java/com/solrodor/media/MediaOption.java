package com.solrodor.media;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import evvirel.commons.util.Logger2;

/**
 * Cordova plugin that writes a JPEG copy of a picked image, sized to the screen and at most 300
 * KB, into the external storage root, and deletes only such copies later.
 */
public class MediaOption extends CordovaPlugin {
    private static final String TAG = MediaOption.class.getSimpleName();
    private CallbackContext callbackContext;

    /**
     * Returns null for a null uri or an unknown scheme. A uri with no scheme is treated like a
     * file uri. For a content uri, only the DATA column of the first row is read, and the cursor
     * is closed whether or not a row was found.
     */
    private String resolveFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        } else if ("content".equals(scheme)) {
            String outPath = null;
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (columnIndex > -1) {
                        outPath = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }
            return outPath;
        }
        return null;
    }

    /**
     * The source path must have an extension after its last slash, or substring throws. Example:
     * "/sdcard/DCIM/a.png" gives name "/a", so the copy is the storage root + "//acompress.jpg".
     */
    private String compressImage(Uri uri) {

        String path = resolveFilePath(cordova.getActivity(), uri);
        if (path == null) {
            return null;
        }
        int endsWith = path.lastIndexOf(".");
        int startPoint = path.lastIndexOf("/");
        String name = path.substring(startPoint, endsWith);
        String imageCopy = Environment.getExternalStorageDirectory() + "/" + name + "compress.jpg";
        Log.i(TAG, "imageCopy=" + imageCopy);
        compressBitmapToFile(path, imageCopy);
        if (!new File(imageCopy).isFile()) {
            return null;
        }
        return imageCopy;

    }

    /**
     * 根据路径删除图片
     *
     * @param path
     */
    private void deleteFile(String path) {
        File file = new File(path);
        //如果文件路径所对应的文件存在，并且是一个位于存储根目录下的压缩图片文件，则直接删除
        if (file.exists() && file.isFile() && isCompressedImage(file)) {
            file.delete();
        }
    }

    /**
     * Canonical paths resolve ".." and links before the check, so only a file sitting directly in
     * the storage root and ending in "compress.jpg" passes. An IOException counts as not a copy.
     */
    private boolean isCompressedImage(File file) {
        try {
            File base = Environment.getExternalStorageDirectory().getCanonicalFile();
            File target = file.getCanonicalFile();
            return base.equals(target.getParentFile()) && target.getName().endsWith("compress.jpg");
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Compress the bitmap according to the display size and a 300 KB size limit.
     *
     * @param srcPath    Path of the source image
     * @param targetPath After the repeated compression, the final image file path
     */
    private void compressBitmapToFile(String srcPath, String targetPath) {
        // Get Screen size
        DisplayMetrics dm = new DisplayMetrics();
        cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float height = dm.heightPixels;
        float width = dm.widthPixels;

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // Only get image width and height, not load the memory
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        int be = 1;
        // Images that fit the screen are decoded at full size (be stays 1).
        if (w > width || h > height) {
            if (w >= h) { //If the width is greater than the height
                // Rounds the scale up to a power of two. Example: a 4000-pixel-wide image on a
                // 1080-wide screen gives log2(3.7) = 1.89, which rounds up to 2, so be = 4 and the
                // image decodes 1000 wide.
                be = (int) Math.pow(2.0d, Math.ceil(Math.log(w / width) / Math.log(2.0d)));
            } else {//If the height is larger than the width
                be = (int) Math.pow(2.0d, Math.ceil(Math.log(h / height) / Math.log(2.0d)));
            }
        }
        // First reduce the sampling number, then bitmap occupies less memory.
        newOpts.inSampleSize = be;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //Compress Quality
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        //Quality compression until the image is no larger than 300K
        while (baos.toByteArray().length > 300 * 1024) {
            //Compress again, lowering the quality each round
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 20;
        }

        try {
            baos.writeTo(new FileOutputStream(targetPath));
        } catch (Exception e) {
            Logger2.error(MediaOption.class, "Exception.", e);
            new File(targetPath).delete();
        } finally {
            try {
                baos.flush();
                baos.close();
            } catch (IOException e) {
                Logger2.error(MediaOption.class, "IOException.", e);
            }
        }

    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        // The reply is the path of the copy, or an error if no copy was written, sent synchronously on the WebView thread.
        if (TextUtils.equals(action, "compress")) {//压缩图片
            String uri = args.getString(0);
            String path = compressImage(Uri.parse(uri));
            if (path == null) {
                this.callbackContext.error("Image compression failed");
            } else {
                this.callbackContext.success(path);
            }
            return true;
        } else if (TextUtils.equals(action, "deleteFile")) {//删除压缩图片
            // Each path is checked on its own, and paths that fail the check are skipped silently.
            // This action sends no callback.
            for (int i = 0; i < args.length(); i++) {
                String compress = args.getString(i);
                Log.i(TAG, "compress=" + compress);
                deleteFile(compress);
            }
        }
        return false;
    }
}
