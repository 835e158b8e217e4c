/*
 * Lists the kinds of stored files. Each constant carries the relative folder name, ending with
 * '/', that StorageUtils appends to its storage root.
 */
package com.ixvelor.sfim.common.util.storage;

/**
 * Kinds of files the app stores, each in its own folder under the app storage root.
 */
public enum StorageType {
    TYPE_AUDIO("audio/"),
    TYPE_VIDEO("video/"),
    TYPE_IMAGE("image/"),
    TYPE_THUMB_VIDEO("thumb/"),
    TYPE_FILE("file/"),
    TYPE_LOG("log/");

    private final String dir;

    StorageType(String dir) {
        this.dir = dir;
    }

    public String getStoragePath() {
        return dir;
    }
}
