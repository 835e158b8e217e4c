/*
 * Holds only a success flag for joining a meeting.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 参加会议结果
 */

public class JoinMeetingEvent {
    public boolean success;
}
