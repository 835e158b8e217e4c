package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.meeting.model.MeetingListBean;

/**
 * 从服务器获取会议事件
 */
public class GetMeetingEvent {
    public boolean success;
    public String message;
    /**
     * Identifies the requested meeting so receivers match replies.
     */
    public String meetingId;
    /** The request code the caller passed, so a screen can pick its own replies. */
    public int type;
    public MeetingListBean meeting;
    /** Whether the reply carried the meeting's file list. */
    public boolean hasFiles;
}
