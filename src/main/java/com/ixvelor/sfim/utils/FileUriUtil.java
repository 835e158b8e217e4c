/*
 * Gives a shareable Uri for a local file.
 */
package com.ixvelor.sfim.utils;

import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.ixvelor.sfim.NimApplication;

import java.io.File;

/**
 * 根据系统版本获取文件的Uri
 */
public class FileUriUtil {

    public static Uri getFileUri(File file){
        if(Build.VERSION.SDK_INT >= 24){
            return FileProvider.getUriForFile(NimApplication.getInstance(), NimApplication.getInstance().getPackageName() + ".fileprovider", file);
        }else{
            return Uri.fromFile(file);
        }
    }
}
