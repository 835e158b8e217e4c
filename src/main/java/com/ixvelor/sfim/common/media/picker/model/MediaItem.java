/*
 * Plain holder for one picked file: name, path, byte size, and a selection flag with its index,
 * all stored as given without checks. The fields are protected so that subclasses such as
 * VideoItem read them directly; selected starts false and index starts at 0.
 */
package com.ixvelor.sfim.common.media.picker.model;

public class MediaItem {
    protected String name;
    protected String path;
    protected long size;
    protected boolean selected = false;
    protected int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public long getSize() {
        return this.size;
    }
}
