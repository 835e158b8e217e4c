/*
 * Holds one calendar day as a year, a 1-based month and a day, plus week and monthOfDayFlag values
 * that only the five-argument constructor sets. It turns that day into millisecond timestamps in
 * the device's default time zone through java.util.Calendar.
 */
package com.ixvelor.sfim.schedule.bean;

import com.ixvelor.sfim.meeting.model.TimeUtils;

import java.io.Serializable;
import java.util.Calendar;

public class CalendarBean implements Serializable {

    public int year;
    public int month;
    public int day;
    public int week;
    public int monthOfDayFlag;

    public CalendarBean(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public CalendarBean(int year, int month, int day, int week, int monthOfDayFlag) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.week = week;
        this.monthOfDayFlag = monthOfDayFlag;
    }


    /**
     * 获得每天开始的时间戳（毫秒）
     */
    public long getDayStartTime() {
        // Milliseconds are cleared so the start is exactly midnight.
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, so the stored 1-based month is shifted down by one here and
        // in the two methods below.
        calendar.set(year, month - 1, day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 获得每天结束的时间戳（毫秒）
     */
    public long getDayEndTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, 23, 59, 59);
        return calendar.getTimeInMillis();
    }

    /**
     * 是否今天
     */
    public boolean isToday() {
        Calendar calendar = Calendar.getInstance();
        // Only the date fields are set, so the time of day stays at the current moment when
        // TimeUtils checks it.
        calendar.set(year, month - 1, day);
        return TimeUtils.isToday(calendar);
    }

    @Override
    public String toString() {
        // Month and day are zero-padded to two digits, so month 3 and day 5 give "_03_05" after
        // the year.
        return year + "_" + (month < 10 ? "0" + month : month) + "_" + (day < 10 ? "0" + day : day);
    }
}
