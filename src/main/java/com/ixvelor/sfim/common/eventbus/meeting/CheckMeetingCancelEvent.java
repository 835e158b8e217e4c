/*
 * Returns a cancellation check for the meeting named by meetingId, with success and message
 * fields.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 校验日程是否取消
 */

public class CheckMeetingCancelEvent {
    public boolean success;
    public String message;
    public String meetingId;
}
