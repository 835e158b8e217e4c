package com.ixvelor.sfim.schedule.item;

/**
 * WEEK is zero and is the calendar layout's starting state.
 */
public interface CalendarStateTypes {
    /**
     * 月视图 星期
     */
    int MONTH_SIMPLE = 1;
    /**
     * 月视图 详情
     */
    int MONTH_DETAIL = 2;
    /**
     * 月视图 伸缩中
     */
    int MONTH_STRETCH = 3;
    /**
     * 星期
     */
    int WEEK = 0;
}
