/*
 * Works out day boundaries, half-hour slots, booking durations and Chinese day labels, all in the
 * default time zone through Calendar and SimpleDateFormat. startOfDay is the base that
 * isDifferentDay, isToday, nextHalfHour and getDayDescription compare on. nextHalfHour in turn
 * feeds nextHalfHourOf and getHourOptions, and getHourOptions builds its labels with
 * formatDuration.
 */
package com.ixvelor.sfim.meeting.model;

import android.content.Context;

import com.ixvelor.sfim.schedule.bean.CalendarBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date and time helpers of the meeting and schedule screens (local time zone).
 */
public class TimeUtils {

    private static final long HALF_HOUR = 30 * 60 * 1000L;
    /** Rooms are booked between 8:00 and 20:00. */
    private static final int DAY_FIRST_HOUR = 8;
    private static final int DAY_LAST_HOUR = 20;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0.
     */
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    public static boolean isDifferentDay(long a, long b) {
        return startOfDay(a) != startOfDay(b);
    }

    public static boolean isToday(Calendar calendar) {
        return startOfDay(calendar.getTimeInMillis()) == startOfDay(System.currentTimeMillis());
    }

    /** Midnight of the day holding millis. */
    public static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The first full or half hour after now, e.g. 9:10 gives 9:30 and 9:30 gives 10:00. */
    public static long nextHalfHour() {
        long now = System.currentTimeMillis();
        long dayStart = startOfDay(now);
        // Counts whole half hours since midnight and takes the next one. At 9:10 that is 550 min /
        // 30 = 18, plus 1 = 19, times 30 = 570 min, which is 9:30. An exact 9:30 gives 19 + 1 =
        // 20, which is 10:00, so the result is always strictly after now.
        return dayStart + ((now - dayStart) / HALF_HOUR + 1) * HALF_HOUR;
    }

    /** nextHalfHour's time of day on the day of bean. */
    public static long nextHalfHourOf(CalendarBean bean) {
        long next = nextHalfHour();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(next);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Only the hour and minute carry over to the bean's day. From 23:30 on, the next half hour
        // falls at 00:00 of the following day, so the result is 00:00 on the bean's day.
        c.setTimeInMillis(bean.getDayStartTime());
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** count days from today on, each formatted with pattern. */
    public static List<String> getNextDates(String pattern, int count) {
        List<String> dates = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Calendar c = Calendar.getInstance();
        // Today is entry 0, and a count of zero or less gives an empty list.
        for (int i = 0; i < count; i++) {
            dates.add(format.format(c.getTime()));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    /**
     * Duration choices in half hours (entry i lasts i + 1 half hours) for a booking on the day of
     * date. With fromNow and date today, only durations that still end by 20:00 when starting at
     * the next half hour are offered (at least one).
     */
    public static List<String> getHourOptions(Context context, long date, boolean fromNow) {
        // 24 half hours span 8:00 to 20:00; this is the full choice for any day other than today,
        // or whenever fromNow is false.
        int count = (DAY_LAST_HOUR - DAY_FIRST_HOUR) * 2;
        if (fromNow && !isDifferentDay(date, System.currentTimeMillis())) {
            long dayEnd = startOfDay(date) + DAY_LAST_HOUR * 2 * HALF_HOUR;
            // Counts the half hours left from the next half hour to 20:00, capped at 24 and
            // floored at 1. At 17:10 the start is 17:30, and (20:00 - 17:30) / 30 min gives 5
            // options, from 30 minutes to 2.5 hours. From 19:30 on, the start is 20:00 or later
            // and the quotient is 0 or negative, but one option is still offered.
            count = Math.max(1, Math.min(count, (int) ((dayEnd - nextHalfHour()) / HALF_HOUR)));
        }
        List<String> options = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // Entry i - 1 lasts i half hours, so index 0 is "30分钟".
            options.add(formatDuration(i * HALF_HOUR));
        }
        return options;
    }

    /** e.g. 5400000 gives "1小时30分钟", 1800000 gives "30分钟". */
    public static String formatDuration(long millis) {
        long minutes = millis / 60000L;
        long hours = minutes / 60;
        minutes = minutes % 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours).append("小时");
        }
        // Minutes appear when nonzero, or on their own when there are no whole hours. So 0 gives
        // "0分钟", 3600000 gives just "1小时", and seconds are dropped.
        if (minutes > 0 || hours == 0) {
            sb.append(minutes).append("分钟");
        }
        return sb.toString();
    }

    public static String getDuration(long start, long end) {
        // An end before the start is clamped to zero and shows as "0分钟".
        return formatDuration(Math.max(0, end - start));
    }

    public static String getWeekdayName(Context context, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** "今天", "明天", "昨天", else the weekday name. */
    public static String getDayDescription(Context context, Date date) {
        long day = startOfDay(date.getTime());
        long today = startOfDay(System.currentTimeMillis());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(today);
        // Tomorrow and yesterday come from Calendar.add rather than adding 24 hours, so both are
        // midnights as Calendar computes them. They compare directly with day, which is also a
        // midnight.
        c.add(Calendar.DAY_OF_MONTH, 1);
        long tomorrow = c.getTimeInMillis();
        c.add(Calendar.DAY_OF_MONTH, -2);
        long yesterday = c.getTimeInMillis();
        if (day == today) {
            return "今天";
        } else if (day == tomorrow) {
            return "明天";
        } else if (day == yesterday) {
            return "昨天";
        }
        return getWeekdayName(context, date);
    }
}
