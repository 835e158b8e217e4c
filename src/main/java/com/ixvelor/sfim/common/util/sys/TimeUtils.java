/*
 * Formats and compares timestamps in the device's default time zone and locale. format creates a
 * new SimpleDateFormat on each call, so no formatter is shared between threads. The day and year
 * checks compare Calendar fields, and getTimeShowString combines them to pick a label relative to
 * now, so the same timestamp gets a different label as days pass.
 */
package com.ixvelor.sfim.common.util.sys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers: date formatting, the list/message time labels (today "HH:mm", yesterday
 * "昨天 HH:mm", this year "MM-dd", older "yyyy-MM-dd"), durations and millisecond/second conversion.
 */
public class TimeUtils {

    /** A sent message can be recalled within this many milliseconds. */
    public static final long RECALL_LIMIT_MS = 2 * 60 * 1000L;

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDate(long millis) {
        return format(millis, "yyyy-MM-dd");
    }

    public static String formatDateTime(long millis) {
        return format(millis, "yyyy-MM-dd HH:mm");
    }

    public static String formatTime(long millis) {
        return getTimeShowString(millis, true);
    }

    public static String formatReceiveTime(long millis) {
        return getTimeShowString(millis, false);
    }

    /**
     * Today "HH:mm", yesterday "昨天 HH:mm", earlier this year "MM-dd", before that "yyyy-MM-dd";
     * without abbreviate the older forms also carry " HH:mm".
     */
    public static String getTimeShowString(long millis, boolean abbreviate) {
        String time = format(millis, "HH:mm");
        long now = System.currentTimeMillis();
        if (isSameDay(millis, now)) {
            return time;
        }
        // startOfDay(now) - 1 is the last millisecond of yesterday, so any time on yesterday's
        // calendar date matches; for example, yesterday at 23:10 gets the yesterday prefix.
        if (isSameDay(millis, startOfDay(now) - 1)) {
            return "昨天 " + time;
        }
        String date = isBeforeThisYear(millis) ? format(millis, "yyyy-MM-dd") : format(millis, "MM-dd");
        // formatTime passes true and so shows only the date for older days; formatReceiveTime
        // passes false and keeps the time.
        return abbreviate ? date : date + " " + time;
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from one hour up. */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // For example, 3725 seconds gives h 1, m 2 and s 5, shown as "1:02:05"; 65 seconds gives
        // "01:05".
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** Milliseconds as "mm:ss". */
    public static String formatMinuteSecond(long millis) {
        // Integer division drops the partial second, so 59999 ms shows as "00:59".
        return formatDuration(millis / 1000);
    }

    /** An audio length in milliseconds as whole seconds, at least 1 for any sound. */
    public static String formatAudioLength(long millis) {
        return String.valueOf(toSeconds(millis));
    }

    /** Milliseconds to seconds, a started second counting as one. */
    public static long toSeconds(long millis) {
        if (millis <= 0) {
            return 0;
        }
        // Adding 999 before dividing rounds up, so 1001 ms gives 2 and 1 ms gives 1.
        return (millis + 999) / 1000;
    }

    public static long toSecondsRoundHalfUp(long millis) {
        if (millis <= 0) {
            return 0;
        }
        // Adding 500 rounds to the nearest second, so 1499 ms gives 1 and 1500 ms gives 2.
        return (millis + 500) / 1000;
    }

    public static boolean isRecallable(long sentTime) {
        // The limit is exclusive, so a message exactly two minutes old is no longer recallable.
        return System.currentTimeMillis() - sentTime < RECALL_LIMIT_MS;
    }

    public static boolean isToday(long millis) {
        return isSameDay(millis, System.currentTimeMillis());
    }

    public static boolean isAfterToday(long millis) {
        // Compares against the start of today plus 24 hours, so any time from tomorrow on counts.
        return millis >= startOfDay(System.currentTimeMillis()) + 24L * 3600 * 1000;
    }

    public static boolean isBeforeThisYear(long millis) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.setTimeInMillis(millis);
        // Only calendar years are compared, so a time on the last day of last year counts as
        // before this year even when it was yesterday.
        return c.get(Calendar.YEAR) < year;
    }

    public static boolean isSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        // Year plus day of year identifies a calendar date in the default time zone.
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    private static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
