/*
 * Builds file and folder paths under the app storage root. The root is the folder given to init
 * when it is non-empty. Otherwise getRoot chooses on each call: external storage plus the package
 * name when storage is mounted, else the app's internal files folder. init keeps the application
 * context and creates one folder per StorageType; before init, the context falls back to
 * NimApplication's instance. Cache folders come from the context's external or internal cache
 * folder, and images the user saves go to a fixed folder on external storage, outside the root.
 */
package com.ixvelor.sfim.common.util.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ixvelor.sfim.NimApplication;

import java.io.File;

/**
 * App storage folders: a root (external storage/&lt;package&gt;/ when mounted, else the app's files
 * folder) with one sub-folder per {@link StorageType}, plus cache and save folders.
 */
public class StorageUtils {

    private static Context appContext;
    private static String rootPath;

    /** Sets the root folder; a null root means the default one. */
    public static void init(Context context, String root) {
        // The application context is kept instead of the one passed in, so the static field does
        // not hold on to an activity.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The trailing slash lets the root be joined directly with the StorageType folder names.
        rootPath = TextUtils.isEmpty(root) ? null : withSlash(root);
        for (StorageType type : StorageType.values()) {
            new File(getRoot() + type.getStoragePath()).mkdirs();
        }
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Folder of the given type, ending with '/'. */
    public static String getStorageDir(StorageType type) {
        String dir = getRoot() + type.getStoragePath();
        // Unlike getFilePath, this creates the folder before returning the path.
        new File(dir).mkdirs();
        return dir;
    }

    /** Path for a new file of the given type; its folder is created. */
    public static String getWritePath(Context context, String fileName, StorageType type) {
        return getStorageDir(type) + fileName;
    }

    public static String getFilePath(Context context, String fileName, StorageType type) {
        return getFilePath(fileName, type);
    }

    public static String getFilePath(String fileName, StorageType type) {
        // This only builds a string: no folder is created, and the file need not exist.
        return getRoot() + type.getStoragePath() + fileName;
    }

    public static boolean isFileExists(String fileName, StorageType type) {
        return isFileExists(getFilePath(fileName, type));
    }

    public static boolean isFileExists(String path) {
        // isFile makes a folder with this name count as missing.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** Video file path named by its md5, with ".ext" appended when an extension is given. */
    public static String getVideoPath(String md5, String extension) {
        // For example, md5 "abc" with extension "mp4" gives root + "video/abc.mp4"; an empty
        // extension gives "video/abc".
        return getFilePath(withExtension(md5, extension), StorageType.TYPE_VIDEO);
    }

    public static File getImageDir() {
        return new File(getRoot() + StorageType.TYPE_IMAGE.getStoragePath());
    }

    public static File getImageCacheDir() {
        return cacheSubDir("image");
    }

    public static File getMediaCacheDir() {
        return cacheSubDir("media");
    }

    public static File getFileCacheDir() {
        return cacheSubDir("file");
    }

    /** Folder where images the user saves go, ending with '/'. */
    public static String getImageSaveDir() {
        String dir = Environment.getExternalStorageDirectory() + "/sfim/image/";
        new File(dir).mkdirs();
        return dir;
    }

    public static File getSaveDir() {
        return new File(getImageSaveDir());
    }

    private static File cacheSubDir(String name) {
        Context context = context();
        File base = null;
        if (context != null) {
            // The external cache is used only while storage is mounted, and getExternalCacheDir
            // can still return null, which falls through to the internal cache.
            base = isSdCardAvailable() ? context.getExternalCacheDir() : null;
            if (base == null) {
                base = context.getCacheDir();
            }
        }
        // With no context at all, cache folders go under root/cache/.
        File dir = base == null ? new File(getRoot() + "cache/" + name) : new File(base, name);
        dir.mkdirs();
        return dir;
    }

    private static String getRoot() {
        // A root set by init always wins; the default root is recomputed on each call, so it
        // follows storage being mounted or unmounted.
        if (rootPath != null) {
            return rootPath;
        }
        Context context = context();
        if (isSdCardAvailable() && context != null) {
            return Environment.getExternalStorageDirectory() + "/" + context.getPackageName() + "/";
        }
        if (context != null) {
            return withSlash(context.getFilesDir().getAbsolutePath());
        }
        // Used only when no context can be found.
        return withSlash(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    private static Context context() {
        return appContext != null ? appContext : NimApplication.getInstance();
    }

    private static String withSlash(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    private static String withExtension(String name, String extension) {
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }
}
