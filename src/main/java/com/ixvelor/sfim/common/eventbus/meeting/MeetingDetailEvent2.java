package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 新建/编辑日程事件
 */
public class MeetingDetailEvent2 {
    /**
     * Message explains the outcome, mainly on failure.
     */
    public boolean success;
    public String message;
}
