/*
 * Stores Java-serialized objects as files in a folder of the app's cache dir, one file per key.
 * get creates the single instance on first use. put writes or deletes a key's file and getAsObject
 * reads it back; both are synchronized on the instance, so a read never overlaps a write made
 * through this class.
 */
package com.ixvelor.sfim.utils;

import android.content.Context;

import com.ixvelor.sfim.common.util.string.FileNameHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serializable objects on disk (in the app's cache folder) under string keys, so they
 * survive restarts, e.g. the last service list.
 */
public class ObjectCache {

    /**
     * Built with the first context passed to get; later calls only return it.
     */
    private static ObjectCache instance;

    private final File dir;

    private ObjectCache(File dir) {
        this.dir = dir;
        // Created when the instance is built so put can open files in it.
        dir.mkdirs();
    }

    public static synchronized ObjectCache get(Context context) {
        if (instance == null) {
            instance = new ObjectCache(new File(context.getCacheDir(), "ObjectCache"));
        }
        return instance;
    }

    /** Stores value (which must be Serializable) under key; null removes the entry. */
    public synchronized void put(String key, Object value) {
        File file = file(key);
        if (value == null) {
            // A null value removes the key, and a missing file is fine here.
            file.delete();
            return;
        }
        if (!(value instanceof Serializable)) {
            // Checked before the file is opened, so a wrong type leaves an existing entry
            // untouched.
            throw new IllegalArgumentException("not serializable: " + value.getClass());
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(value);
        } catch (Exception e) {
            // A failed write removes the partial file, so a later read finds nothing instead of
            // broken data; the key's old value is gone either way.
            file.delete();
        } finally {
            close(out);
        }
    }

    /** The object stored under key, or null. */
    public synchronized Object getAsObject(String key) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            // Any read failure, such as a class that changed since it was written, comes back as
            // null, the same as a missing entry.
            return null;
        } finally {
            close(in);
        }
    }

    private File file(String key) {
        // The key is hashed into the file name, so any string, slashes included, maps to one flat
        // file in dir.
        return new File(dir, FileNameHelper.md5Hex(key));
    }

    private static void close(java.io.Closeable c) {
        // Errors while closing are ignored.
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
