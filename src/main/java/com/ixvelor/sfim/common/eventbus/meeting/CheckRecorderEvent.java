package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 检查记录人
 */

public class CheckRecorderEvent {
    public boolean success;
    /**
     * Both flags are set independently; a recorder may still lack edit rights.
     */
    public boolean isRecorder;
    public boolean canEdit;
    public String userId;
    public String meetingId;
    public int status;
    public String message;
    /** The request code the check was started with, so a screen can pick its own replies. */
    public int type;
    /** Whether the meeting has record information (summary or resolutions). */
    public boolean hasRecordInfo;
    public String recorderAccount;
    public boolean isNewFlag;
    public boolean isCreator;
    public boolean hasSummary;
}
