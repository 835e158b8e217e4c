/*
 * Writes a byte array into a file inside a given folder on a background thread, naming the file by
 * the MD5 of a URL. The parameters must come in the order bytes, URL string, folder. If a file
 * with that name already exists, nothing is written. Any error is logged rather than thrown, and
 * the task always returns null.
 */
package com.solrodor.sfexpressapp;

import android.os.AsyncTask;
import android.util.Log;

import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.utils.CryptoUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImageTask extends AsyncTask {
    private final String tag = this.getClass().getSimpleName();

    @Override
    protected Object doInBackground(Object[] params) {
        byte[] data = (byte[]) params[0];
        String url = (String) params[1];
        File picFolder = (File) params[2];
        // Hashing the URL gives the same URL the same file name every time, so with the exists
        // check below, the first saved copy is kept.
        String filename = CryptoUtil.md5(url);
        File pictureFile = new File(picFolder, filename);
        if (!pictureFile.exists()) {
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            try {
                fos = new FileOutputStream(pictureFile);
                bos = new BufferedOutputStream(fos);
                bos.write(data);
                bos.flush();
            } catch (Exception e) {
                LogUtil.error(tag, Log.getStackTraceString(e));
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        LogUtil.error(tag, Log.getStackTraceString(e));
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception e) {
                        LogUtil.error(tag, Log.getStackTraceString(e));
                    }
                }
            }
        }
        return null;
    }
}
