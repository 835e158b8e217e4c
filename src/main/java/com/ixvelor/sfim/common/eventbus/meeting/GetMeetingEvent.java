package com.ixvelor.sfim.common.eventbus.meeting;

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
}
