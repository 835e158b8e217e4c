/*
 * Reports a meeting deletion as a success flag and message text.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 删除会议
 */
public class MeetingDeleteEvent {

    public boolean success;
    public String message;
}
