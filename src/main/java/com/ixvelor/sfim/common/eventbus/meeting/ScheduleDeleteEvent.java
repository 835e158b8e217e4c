/*
 * Holds only a success flag for deleting a schedule.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

public class ScheduleDeleteEvent {
    public boolean success;
}
