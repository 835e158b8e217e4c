/*
 * Carries a list of ScheduleCalendarBean entries plus a success flag; calendarList is null until
 * set.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.schedule.bean.ScheduleCalendarBean;

import java.util.List;

public class ScheduleCalendarEvent {
    public boolean success;
    public List<ScheduleCalendarBean> calendarList;
}
