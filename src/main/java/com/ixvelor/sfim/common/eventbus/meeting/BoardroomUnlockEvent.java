/*
 * Reports the outcome of releasing a room as a success flag and message text, with no other state.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 会议室撤销事件
 */

public class BoardroomUnlockEvent {
    public boolean success;
    public String message;
}
