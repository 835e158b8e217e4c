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
}
