/*
 * Folder listing and size formatting for the file picker. listFiles applies the caller's filter,
 * then sorts folders before files and names case-insensitively within each group.
 */
package com.ixvelor.sfim.filepicker.utils;

import com.ixvelor.sfim.common.util.file.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * File helpers of the file picker.
 */
public class FileUtils2 {

    public static String formatSize(long size) {
        // Delegates entirely to FileUtil.formatSize.
        return FileUtil.formatSize(size);
    }

    /**
     * Entries of a folder that pass the filter (null filter: all), folders first, then by name;
     * null when the folder cannot be read.
     */
    public static List<File> listFiles(String path, FileFilter filter) {
        // java.io.File.listFiles returns null when the path is not a folder or cannot be read, and
        // that null is passed on unchanged.
        File[] entries = new File(path).listFiles(filter);
        if (entries == null) {
            return null;
        }
        // Copied into an ArrayList, so callers get a list they may add to or remove from.
        List<File> files = new ArrayList<File>(Arrays.asList(entries));
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                // Case-insensitive, so "b.txt" sorts before "C.txt"; isDirectory is asked again on
                // each comparison.
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return files;
    }
}
