/*
 * Holds only a success flag for a meeting refresh.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 刷新会议事件
 */
public class MeetingRefreshEvent {
    public boolean success;
}
