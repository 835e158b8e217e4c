/*
 * Common read-only view of a schedule entry's id, title and time span.
 */
package com.ixvelor.sfim.schedule.bean;

public interface ISchedule {

    String getScheduleId();

    String getScheduleTitle();

    long getScheduleStartTime();

    long getScheduleEndTime();
}
