/*
 * Returns the free bytes on the file system that contains path by multiplying StatFs's available
 * block count by its block size, both read as long.
 */
package com.veldetra.core.manifest.util;

import android.os.StatFs;

public class FileSizeUtils {

    /** Bytes free for the app on the file system that holds path. */
    public static long getAvailableSize(String path) {
        StatFs stat = new StatFs(path);
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
