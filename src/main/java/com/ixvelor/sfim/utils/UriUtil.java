/*
 * Passes the file to FileUriUtil.getFileUri and returns its Uri unchanged, so both calls give the
 * same result.
 */
package com.ixvelor.sfim.utils;

import android.net.Uri;

import java.io.File;

/**
 * A Uri other apps may read for a file of this app, as {@link FileUriUtil#getFileUri(File)}.
 */
public class UriUtil {

    public static Uri getFileUri(File file) {
        return FileUriUtil.getFileUri(file);
    }
}
