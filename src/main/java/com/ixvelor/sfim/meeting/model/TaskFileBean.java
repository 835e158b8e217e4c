/*
 * Holds the id, name and token of one file as plain strings, set and read through getters and
 * setters. It is Serializable, and nothing here checks or defaults a field, so each stays null
 * until it is set.
 */
package com.ixvelor.sfim.meeting.model;

import java.io.Serializable;

/**
 * A file attached to a task feedback.
 */
public class TaskFileBean implements Serializable {

    private String fileID;
    private String fileName;
    private String fileToken;

    public String getFileID() {
        return fileID;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileToken() {
        return fileToken;
    }

    public void setFileToken(String fileToken) {
        this.fileToken = fileToken;
    }
}
