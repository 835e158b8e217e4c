package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.schedule.bean.CalendarBean;

public class CalendarHeaderEvent {
    /**
     * Header state; calendar holds the date shown under title.
     */
    public boolean expanded;
    public String title;
    public CalendarBean calendar;
}
