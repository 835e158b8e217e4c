/*
 * Extends a calendar day with its schedule items and per-type counters. These are a three-slot
 * scheduleCounts array indexed by the meeting, task and memo constants, and a summaryCount. Every
 * constructor copies the day fields and then calls init, which resets all counters to zero;
 * nothing in this class increments them.
 */
package com.ixvelor.sfim.schedule.bean;

import com.ixvelor.sfim.schedule.item.ScheduleDataItem;

import java.io.Serializable;
import java.util.List;

/**
 * 描述 ：日程日历的Bean
 */

public class ScheduleCalendarBean extends CalendarBean implements Serializable {

    public static final int SCHEDULE_TYPE_SIZE = 3;

    public static final int MEETING_INDEX = 0; // 会议
    public static final int MEMO_INDEX = 2; // 备忘
    public static final int TASK_INDEX = 1; // 代办

    public List<ScheduleDataItem> scheduleList;

    /**
     * Slot order is meeting 0, task 1, memo 2, so MEMO_INDEX and TASK_INDEX are not declared in
     * index order.
     */
    public int[] scheduleCounts = new int[SCHEDULE_TYPE_SIZE]; // 0为会议的日程总数，1为代办的日程总数，2为备忘的日程总数
    public int summaryCount = 0;

    public ScheduleCalendarBean(int year, int month, int day, int week, int monthOfDayFlag, List<ScheduleDataItem> scheduleList) {
        super(year, month, day, week, monthOfDayFlag);
        this.scheduleList = scheduleList;
        init();
    }

    /**
     * This constructor leaves scheduleList null.
     */
    public ScheduleCalendarBean(CalendarBean calendarBean) {
        super(calendarBean.year, calendarBean.month, calendarBean.day, calendarBean.week, calendarBean.monthOfDayFlag);
        init();
    }

    public ScheduleCalendarBean(CalendarBean calendarBean, List<ScheduleDataItem> scheduleList) {
        super(calendarBean.year, calendarBean.month, calendarBean.day, calendarBean.week, calendarBean.monthOfDayFlag);
        this.scheduleList = scheduleList;
        init();
    }


    /**
     * Called last in every constructor, so a bean starts with all three type counts and the total
     * at zero.
     */
    private void init() {
        scheduleCounts = new int[SCHEDULE_TYPE_SIZE];
        scheduleCounts[MEETING_INDEX] = 0;
        scheduleCounts[MEMO_INDEX] = 0;
        scheduleCounts[TASK_INDEX] = 0;
        summaryCount = 0;
    }
}
