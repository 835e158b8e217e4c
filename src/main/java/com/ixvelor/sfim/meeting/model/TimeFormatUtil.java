/*
 * Turns epoch milliseconds into text with the given SimpleDateFormat pattern, building a new
 * formatter on every call so no formatter state is shared between callers.
 */
package com.ixvelor.sfim.meeting.model;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats epoch milliseconds in the local time zone.
 */
public class TimeFormatUtil {

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
