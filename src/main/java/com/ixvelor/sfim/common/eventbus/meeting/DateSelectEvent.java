/*
 * Plain data holder with public fields; nothing checks that startTime precedes endTime.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

/**
 * A day picked in the shared schedule's week view: its start and end in epoch milliseconds.
 */
public class DateSelectEvent {
    public long startTime;
    public long endTime;
}
