/*
 * Holds the path and length of a freshly recorded voice clip and presents it as a MediaItem, keyed
 * and compared by its file path, with its time read from the file on disk.
 */
package com.ixvelor.sfim.session.audio;

import android.text.TextUtils;

import com.ixvelor.sfim.common.media.model.MediaItem;

import java.io.File;

/**
 * A voice clip just recorded on the device and not sent yet: its file and its length in
 * milliseconds. It can be played back before the user sends or drops it.
 */
public class RecordAttachment implements MediaItem {

    private final String path;
    private final long duration;

    public RecordAttachment(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    /** Length in milliseconds. */
    public long getDuration() {
        return duration;
    }

    @Override
    public String getKey() {
        return path;
    }

    /** Last change of the file, 0 when it is gone. */
    @Override
    public long getTime() {
        // Read from disk on every call, so it follows later changes to the file.
        return path == null ? 0 : new File(path).lastModified();
    }

    @Override
    public boolean isSameAs(MediaItem that) {
        // Only another RecordAttachment with an equal path matches; TextUtils.equals also treats
        // two null paths as equal.
        return that instanceof RecordAttachment && TextUtils.equals(path, ((RecordAttachment) that).path);
    }
}
