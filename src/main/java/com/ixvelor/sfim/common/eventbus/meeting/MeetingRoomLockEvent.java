/*
 * Reports locking a meeting room as a success flag and message.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 锁定会议室
 */

public class MeetingRoomLockEvent {
    public boolean success;
    public String message;
}
