/*
 * Identifies a sticker, carried as a message attachment, by the folder of its set and its file
 * name. The catalog and chartlet getters return those same two values.
 */
package com.ixvelor.sfim.session.emoji.sticker;

import com.ixvelor.sfim.session.emoji.CustomAttachment2;

/**
 * Sticker表情
 */

public class Sticker extends CustomAttachment2 {

    private String folder;

    private String fileName;

    public Sticker(String folder, String fileName) {
        super();
        this.folder = folder;
        this.fileName = fileName;
    }

    public String getFolder() {
        return folder;
    }

    public String getFileName() {
        return fileName;
    }

    /** The sticker set (catalog) is the folder. */
    public String getCatalog() {
        return folder;
    }

    /** The sticker (chartlet) is the file name, e.g. "a.png". */
    public String getChartlet() {
        return fileName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Sticker)) {
            return false;
        } else {
            Sticker other = (Sticker) obj;
            // Two stickers are equal when both the folder and the file name match by string
            // equality.
            return other.getFolder().equals(this.folder) && other.getFileName().equals(this.fileName);
        }
    }

}
