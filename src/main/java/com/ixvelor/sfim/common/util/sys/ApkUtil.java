/*
 * Starts the system installer for an apk file and reads the version name through DeviceUtils.
 * install checks that the path names an existing file, gets its URI from FileUriUtil and starts a
 * view intent from the application context.
 */
package com.ixvelor.sfim.common.util.sys;

import android.content.Context;
import android.content.Intent;

import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.utils.FileUriUtil;

import java.io.File;

/**
 * Installs a downloaded apk and reads the app's version name.
 */
public class ApkUtil {

    /** Opens the system installer for the apk at path; a missing file does nothing. */
    public static void install(String path) {
        if (path == null) {
            return;
        }
        File apk = new File(path);
        // A null path, a missing file or a folder returns silently, without starting anything.
        if (!apk.isFile()) {
            return;
        }
        Context context = NimApplication.getInstance();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUriUtil.getFileUri(apk), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the intent starts from the application context rather than an
        // activity, and the read grant lets the installer open the URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static String getVersionName(Context context) {
        return DeviceUtils.getVersionName(context);
    }
}
