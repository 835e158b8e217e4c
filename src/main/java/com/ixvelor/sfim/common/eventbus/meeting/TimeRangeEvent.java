/*
 * Carries a time range as two long values, start and end; both read 0 until set.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * 日历类控件时间范围变化事件
 */

public class TimeRangeEvent {

    public long startTime;
    public long endTime;
}
