/*
 * Copies a file to a target path on a background thread and can delete the source afterwards.
 */
package com.ixvelor.sfim.expression.database;

import android.os.AsyncTask;
import android.util.Log;

import com.ixvelor.sfim.common.util.file.FileUtil;
import com.ixvelor.sfim.common.util.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CopyFileAsyncTask extends AsyncTask {
    @Override
    protected Object doInBackground(Object[] params) {
        // Arguments by position are the source File, the target path String and a Boolean for
        // deleting the source. A wrong type throws ClassCastException before the try.
        File src = (File) params[0];
        String targetPath = (String) params[1];
        boolean shouldSrcFileDelete = (boolean) params[2];
        InputStream input = null;
        FileOutputStream output = null;
        try {
            File target = new File(targetPath);
            target.createNewFile();
            input = new FileInputStream(src);
            output = new FileOutputStream(target);
            // Copies one byte per read and write call until read returns -1 at end of file.
            int data = input.read();
            while (data != -1) {
                output.write(data);
                data = input.read();
            }
            // The source is deleted only after the whole copy finished without an exception.
            if (shouldSrcFileDelete) {
                src.delete();
            }
        } catch (Exception e) {
            // Errors are only logged, and the task returns null whether or not the copy succeeded.
            LogUtil.error("CopyFileAsyncTask", Log.getStackTraceString(e));
        } finally {
            FileUtil.closeAll(input, output);
        }

        return null;
    }
}
