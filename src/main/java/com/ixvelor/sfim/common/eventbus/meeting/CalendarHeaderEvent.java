package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.schedule.bean.CalendarBean;

public class CalendarHeaderEvent {
    /**
     * Header state: date is the text shown in the title (the month, e.g. "2024-03"), calendarBean
     * the day picked in the calendar.
     */
    public boolean visible;
    public String date;
    public CalendarBean calendarBean;
}
