/*
 * Saves a bitmap in the background as a PNG in the app cache's imageCache folder, with the MD5 of
 * its source URL as the file name.
 */
package com.solrodor.sfexpressapp;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.utils.CryptoUtil;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapSaveTask extends AsyncTask {
    private final String tag = getClass().getSimpleName();
    @Override
    protected Object doInBackground(Object[] params) {
        // Expects execute(bitmap, url), in that order; the task always returns null.
        Bitmap bitmap = (Bitmap) params[0];
        String sourceUrl = (String) params[1];
        // 获取cachedir
        File cacheDir = StorageUtils.getCacheDirectory(NimApplication.getInstance());

        // 设定保存文件名
        File filedir = new File(cacheDir, "imageCache");
        String filename = CryptoUtil.md5(sourceUrl);
        File outFile = new File(filedir, filename);
        // An existing file for the URL is kept as it is, so each URL is written only once.
        if (outFile.exists()) {
            return null;
        }
        FileOutputStream fos = null;
        // 输出并保存文件
        try {
            filedir.mkdirs();
            outFile.createNewFile();
            fos = new FileOutputStream(outFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            // Errors are only logged; nothing is reported back to the caller.
            LogUtil.error(tag, Log.getStackTraceString(e));
        }
        return null;
    }

}
