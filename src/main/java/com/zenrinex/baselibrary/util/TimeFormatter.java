/*
 * Formats a millisecond timestamp as a year-and-month label and tests whether it falls on the
 * current day or in an earlier calendar year, always in the device's default time zone and locale.
 */
package com.zenrinex.baselibrary.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Date labels in the default time zone. */
public class TimeFormatter {

    /** Month label used to group media, e.g. 2024年05月. */
    public static String formatDate(long time) {
        // A new SimpleDateFormat is built on every call because instances are not thread-safe, so
        // no shared formatter is needed.
        return new SimpleDateFormat("yyyy年MM月", Locale.getDefault()).format(new Date(time));
    }

    public static boolean isToday(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Both the year and the day of the year must match, because the same day number in another
        // year is not today.
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isBeforeThisYear(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Compares only the year fields, so a time on 1 January of this year is false and one on
        // 31 December of last year is true.
        return then.get(Calendar.YEAR) < Calendar.getInstance().get(Calendar.YEAR);
    }
}
