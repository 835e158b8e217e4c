/*
 * Static helpers: joinPath builds paths and URLs, and the two setters store file names per app id
 * in one private preferences file.
 */
package com.veldetra.core.manifest.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Path helpers of the manifest cache, and the per-app record of its manifest and version file
 * names.
 */
public class FileUtil2 {

    /**
     * Keys in this preferences file are the app id plus ".manifest" or ".version", so app "demo"
     * uses "demo.manifest".
     */
    private static final String PREFS = "manifest_files";

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /** Joins two path or URL parts with exactly one "/" between them. */
    public static String joinPath(String first, String second) {
        if (isEmpty(first)) {
            return second;
        }
        if (isEmpty(second)) {
            return first;
        }
        boolean slash1 = first.endsWith("/");
        boolean slash2 = second.startsWith("/");
        if (slash1 && slash2) {
            return first + second.substring(1);
        }
        // "a/" + "/b" and "a" + "b" both give "a/b"; an empty side returns the other side
        // unchanged.
        return slash1 || slash2 ? first + second : first + "/" + second;
    }

    public static void setManifestFile(Context context, String appId, String manifestFile) {
        // apply writes in the background, and a later call for the same app id replaces the
        // earlier value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(appId + ".manifest", manifestFile).apply();
    }

    public static void setVersionFile(Context context, String appId, String versionFile) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(appId + ".version", versionFile).apply();
    }
}
