/*
 * Builds the 42-cell month grid (six weeks of seven days) that a calendar renders, and memoizes
 * each grid in a static map. The month's own days are padded with trailing days of the previous
 * month and leading days of the next. Every cell comes from geCalendarBean, which lets Calendar
 * roll out-of-range day numbers into the neighbouring month.
 */
package com.ixvelor.sfim.schedule.util;

import com.ixvelor.sfim.schedule.bean.CalendarBean;
import com.ixvelor.sfim.schedule.item.MonthOfDayTypes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CalendarFactory {
    /**
     * Grids are keyed by year followed by month. Callers receive the cached list itself, so any
     * changes they make to it or its beans persist into later calls.
     */
    private static HashMap<String, List<CalendarBean>> cache = new HashMap<String, List<CalendarBean>>();

    /**
     * 根据年月日获取日期
     */
    public static CalendarBean geCalendarBean(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so day 0 or day 32 rolls over: (2024, 3, 0) becomes 29
        // Feb 2024. Year, month and day are reread from the normalized result.
        calendar.set(year, month - 1, day);
        int year1 = calendar.get(Calendar.YEAR);
        int month1 = calendar.get(Calendar.MONTH) + 1;
        int day1 = calendar.get(Calendar.DAY_OF_MONTH);
        CalendarBean calendarBean = new CalendarBean(year1, month1, day1);
        calendarBean.week = CalendarUtil.getDayOfWeek(year1, month1, day1);
        return calendarBean;
    }


    /**
     * 获取某年某月的每天日历（共42天，含上月与下月补齐的日期）
     * @param year
     * @param month
     * @return
     */
    public static List<CalendarBean> getDaysOfMonth(int year, int month) {

        // A key that is present but mapped to null is dropped, and the grid is rebuilt.
        String key = String.valueOf(year)+month;
        if(cache.containsKey(key)){
            List<CalendarBean> calendarBeanList = cache.get(key);
            if(calendarBeanList != null){
                return calendarBeanList;
            }else{
                cache.remove(key);
            }

        }

        List<CalendarBean> list = new ArrayList<CalendarBean>();

        // Cached before it is filled; the same list object is filled below, so the map ends up
        // holding the complete grid.
        cache.put(key, list);
        //获取当月第一天是星期几
        int firstDayOfweek = CalendarUtil.getDayOfWeek(year, month, 1);

        //获取当月有多少天
        int daysOfMonth = CalendarUtil.getDayOfMonth(year, month);

        //上月需要补齐的天数
        int startMarkDay = firstDayOfweek - 1;
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so rows start on Sunday. A month whose 1st is a
        // Wednesday (4) gets three leading cells for days -2, -1 and 0, which roll back into the
        // previous month.
        for (int i = startMarkDay; i > 0  ; i--) {
            CalendarBean calendarBean = geCalendarBean(year, month, 1 - i);
            calendarBean.monthOfDayFlag = MonthOfDayTypes.LAST_MONTH;
            list.add(calendarBean);
        }


        for (int i = 0; i < daysOfMonth; i++) {
            CalendarBean calendarBean = geCalendarBean(year, month, 1 + i);
            calendarBean.monthOfDayFlag = MonthOfDayTypes.CUR_MONTH;
            list.add(calendarBean);
        }

        // Fills up to 42 cells. For a 30-day month starting on Wednesday that is 42 - 3 - 30 = 9
        // cells with days 31 to 39, which become the next month's 1st to 9th.
        for(int i=0;i < 42 - startMarkDay - daysOfMonth;i++){
            CalendarBean calendarBean = geCalendarBean(year, month, daysOfMonth + i + 1);
            calendarBean.monthOfDayFlag = MonthOfDayTypes.NEXT_MONTH;
            list.add(calendarBean);
        }

        return list;
    }
}
