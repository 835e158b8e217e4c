/*
 * Date helpers over java.util.Calendar in the default time zone. Millisecond times become
 * year_MM_dd day keys, time ranges expand to one key per day, and year/month/day values yield
 * month length, weekday and a normalized month.
 */
package com.ixvelor.sfim.schedule.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarUtil {

    public static String getDateKeyByTime(long timeMills){
        // A time of 0 is treated as unset and yields an empty key instead of the epoch date.
        if(timeMills == 0){
            return "";
        }

        String key = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMills);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Month and day are zero-padded to two digits, so 5 March 2024 gives 2024_03_05.
        String monthStr = month < 10 ? 0+ "" + month : month + "";
        String dayStr = day < 10 ? 0 + "" + day : day + "";

        key = year + "_" + monthStr + "_" + dayStr;
        return key;
    }

    public static List<String> getDateKeysBetweenTime(long startTime, long endTime){

        List<String> list = new ArrayList<>();

        String startDateKey = CalendarUtil.getDateKeyByTime(startTime);
        String endDateKey = CalendarUtil.getDateKeyByTime(endTime);

        // A range that ends on its start day, or one with no start time, yields just the end key.
        if(!TextUtils.isEmpty(endDateKey)
                && (TextUtils.isEmpty(startDateKey) || TextUtils.equals(startDateKey, endDateKey))){
            list.add(endDateKey);

        }else{
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(startTime);


            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTimeInMillis(endTime);

            // Steps one day at a time from the start instant while it is still before the end. For
            // example, 5 Mar 22:00 to 7 Mar 08:00 visits 5 Mar and 6 Mar, then stops because 7 Mar
            // 22:00 is past the end.
            while (startCalendar.before(endCalendar)){

                String datekey = getDateKeyByTime(startCalendar.getTimeInMillis());

                if(!TextUtils.isEmpty(datekey)){
                    list.add(datekey);
                }

                startCalendar.add(Calendar.DAY_OF_YEAR, 1);
            }

        }


        // Adds the end day when stepping stopped short of it, as in the 7 Mar case. If the start
        // lies after the end, the loop never runs and this end key is the only entry.
        if(!list.contains(endDateKey)){
            list.add(endDateKey);
        }

        return list;
    }

    /**
     * 获取某一年某月有多少天
     * @param year  2012
     * @param month 2
     * @return
     */
    public static int getDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Pinned to day 1 so that the current day of month cannot push the date into the following
        // month before the maximum is read. February 2012 gives 29.
        calendar.set(year, month-1, 1);
        int dayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return dayOfMonth;
    }


    /**
     * 根据给定年月日获得星期（1-7）
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static int getDayOfWeek(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Returns 1 for Sunday through 7 for Saturday; out-of-range days roll into neighbouring
        // months first.
        calendar.set(year, month-1, day);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        return week;
    }

    /**
     * 获取某个月是这年   第几个月 1-12
     * @param year  2012
     * @param month 2
     * @return
     */
    public static int getMothOfYear(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Lenient rollover normalizes the month, so 13 yields 1 and 0 yields 12.
        calendar.set(year,month-1,1);
        int mothOfYear = calendar.get(Calendar.MONTH) + 1;
        return mothOfYear;
    }


    /**
     * 根据日期返回年月日数组
     * @return
     */
    public static int[] getYMD(Date date) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return new int[]{year,month,day};
    }
}
