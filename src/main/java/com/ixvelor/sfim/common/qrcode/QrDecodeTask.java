/*
 * Each constructor fills one source and leaves the other null; doInBackground decodes on a worker
 * thread through QrcodePictureUtil, and onPostExecute delivers the result on the main thread.
 */
package com.ixvelor.sfim.common.qrcode;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.zxing.Result;
import com.ixvelor.sfim.common.util.image.QrcodePictureUtil;

/**
 * Looks for a QR code in a picture (a file path or a bitmap) off the main thread and hands the
 * decoded result, or null when there is none, to the callback on the main thread. A cancelled task
 * calls nothing.
 */
public class QrDecodeTask extends AsyncTask<Void, Void, Result> {

    public interface DecodeCallback {
        void onQrDecoded(Result result);
    }

    private final String path;
    private final Bitmap bitmap;
    private final DecodeCallback callback;

    public QrDecodeTask(String path, DecodeCallback callback) {
        this.path = path;
        this.bitmap = null;
        this.callback = callback;
    }

    public QrDecodeTask(Bitmap bitmap, DecodeCallback callback) {
        this.path = null;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    @Override
    protected Result doInBackground(Void... params) {
        // A bitmap wins over a path; with neither set, the result is null and no decode runs.
        if (bitmap != null) {
            return QrcodePictureUtil.decodeBitmap(bitmap);
        }
        return path == null ? null : QrcodePictureUtil.decodePath(path);
    }

    @Override
    protected void onPostExecute(Result result) {
        // The callback is called without a null check, and AsyncTask skips this method entirely
        // once the task is cancelled.
        callback.onQrDecoded(result);
    }
}
