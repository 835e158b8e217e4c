/*
 * Reports a meeting confirmation as a success flag and message text, holding no other data.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 确认会议
 */
public class ConfirmMeetingEvent {
    public boolean success;
    public String message;
}
