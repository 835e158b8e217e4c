/*
 * Reads the app's own version name, which the install and update check in SfGather.init compares
 * against the stored one.
 */
package com.sf.gather.util;

import android.content.Context;

import com.sf.gather.log.Logger2;

public class AppUtil {

    /** The app's version name, or "" when the package manager does not know it. */
    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            Logger2.error("Tag.SfGather", "", e);
            return "";
        }
    }
}
