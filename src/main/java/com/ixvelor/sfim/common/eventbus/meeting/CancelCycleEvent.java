/*
 * Reports a cycle cancellation result, naming the affected meeting by id next to the success flag
 * and message.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 取消循环日程事件
 */
public class CancelCycleEvent {
    public boolean success;
    public String message;
    public String meetingId;
}
