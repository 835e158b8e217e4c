/*
 * Adds a duration to MediaItem and checks the byte size against a fixed ceiling.
 */
package com.ixvelor.sfim.common.media.picker.model;

public class VideoItem extends MediaItem {

    private long duration;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * 200 * 1024 * 1024 is 209,715,200 bytes, which fits in int; a size exactly at the limit
     * passes.
     */
    public boolean isWithinSizeLimit() {
        // Size limit: 200 MB
        return size <= 200 * 1024 * 1024;
    }

}
