/*
 * Carries one history entry as five strings: a status, a time, content text, a name and an
 * account. Status, time and content can be both set and read here, while name and account have
 * setters only.
 */
package com.ixvelor.sfim.meeting.model;

import java.io.Serializable;

/**
 * One entry of a task's operation history.
 */
public class TaskRecorderBean implements Serializable {

    private String recoderStatus;
    /**
     * The time is kept as text in whatever form the setter receives; nothing here parses or checks
     * it.
     */
    private String recorderTime;
    private String recorderContent;
    private String recorderName;
    private String recorderAccount;

    public String getRecoderStatus() {
        return recoderStatus;
    }

    public void setRecoderStatus(String recoderStatus) {
        this.recoderStatus = recoderStatus;
    }

    public String getRecorderTime() {
        return recorderTime;
    }

    public void setRecorderTime(String recorderTime) {
        this.recorderTime = recorderTime;
    }

    public String getRecorderContent() {
        return recorderContent;
    }

    public void setRecorderContent(String recorderContent) {
        this.recorderContent = recorderContent;
    }

    public void setRecorderName(String recorderName) {
        this.recorderName = recorderName;
    }

    public void setRecorderAccount(String recorderAccount) {
        this.recorderAccount = recorderAccount;
    }
}
