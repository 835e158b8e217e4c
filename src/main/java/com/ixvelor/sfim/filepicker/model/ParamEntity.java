/*
 * Serializable option set for FilePickerActivity: title, selection mode, confirm text, allowed
 * extensions, empty-selection tip, count and byte limits, and start folder. The activity reads it
 * once in onCreate; a field left at its default keeps the activity's fallback behaviour.
 */
package com.ixvelor.sfim.filepicker.model;

import java.io.Serializable;

/**
 * Options FilePickerBuilder hands to FilePickerActivity under the "param" extra. A zero maxNum or
 * size means no limit; null fileTypes shows every file.
 */
public class ParamEntity implements Serializable {
    /**
     * Empty or null shows the picker's default file title.
     */
    private String title;
    private String titleColor;
    private String backgroundColor;
    /**
     * False finishes on the first file tapped; true collects checked files until confirm.
     */
    private boolean multipleMode;
    /**
     * Empty or null uses the standard confirm string.
     */
    private String confirmBtnText;
    /**
     * Extensions without a leading dot, matched case-insensitively; hidden files are excluded
     * either way.
     */
    private String[] fileTypes;
    /**
     * Shown only when confirm is pressed with nothing checked; empty shows nothing.
     */
    private String noSelectedFileTips;
    /**
     * Largest number of checked files in multiple mode; zero or less is unlimited.
     */
    private int maxNum;
    /**
     * Defaults to true. False makes the picker browse-only: folders open, files ignore taps.
     */
    private boolean chooseMode = true;
    /**
     * Empty or null starts at the external storage root, which is also where back stops.
     */
    private String startPath;
    /**
     * Byte limit for any one chosen file, compared with File.length(); zero or less is unlimited.
     */
    private long singleMaxFileSize;
    /**
     * Byte limit for the sum of all chosen files; zero or less is unlimited.
     */
    private long totalMaxFileSize;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isMultipleMode() {
        return multipleMode;
    }

    public void setMultipleMode(boolean multipleMode) {
        this.multipleMode = multipleMode;
    }

    public String getConfirmBtnText() {
        return confirmBtnText;
    }

    public void setConfirmBtnText(String confirmBtnText) {
        this.confirmBtnText = confirmBtnText;
    }

    public String[] getFileTypes() {
        return fileTypes;
    }

    public void setFileTypes(String[] fileTypes) {
        this.fileTypes = fileTypes;
    }

    public String getNoSelectedFileTips() {
        return noSelectedFileTips;
    }

    public void setNoSelectedFileTips(String noSelectedFileTips) {
        this.noSelectedFileTips = noSelectedFileTips;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public boolean isChooseMode() {
        return chooseMode;
    }

    public void setChooseMode(boolean chooseMode) {
        this.chooseMode = chooseMode;
    }

    public String getStartPath() {
        return startPath;
    }

    public void setStartPath(String startPath) {
        this.startPath = startPath;
    }

    public long getSingleMaxFileSize() {
        return singleMaxFileSize;
    }

    public void setSingleMaxFileSize(long singleMaxFileSize) {
        this.singleMaxFileSize = singleMaxFileSize;
    }

    public long getTotalMaxFileSize() {
        return totalMaxFileSize;
    }

    public void setTotalMaxFileSize(long totalMaxFileSize) {
        this.totalMaxFileSize = totalMaxFileSize;
    }
}
