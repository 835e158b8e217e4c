/*
 * Schedules a one-shot broadcast of the given intent through AlarmManager at a wall-clock time,
 * waking the device.
 */
package com.ixvelor.sfim.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Schedules a broadcast intent with the AlarmManager.
 */
public class AlarmUtil {

    /**
     * Sends intent as a broadcast delayHours hours from now (now when 0 or less), replacing an
     * alarm set before with the same requestCode.
     */
    public static void setAlarm(Context context, Intent intent, int requestCode, int delayHours) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without the alarm service nothing is scheduled and the caller is not told.
        if (am == null) {
            return;
        }
        // FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces its extras. A match
        // needs the same requestCode and an intent equal by action, data and component.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, flags);
        // Hours become milliseconds in long arithmetic: 2 hours give 2 × 3600 × 1000 = 7,200,000
        // ms. Negative delays count as 0.
        long at = System.currentTimeMillis() + Math.max(0, delayHours) * 3600L * 1000L;
        am.set(AlarmManager.RTC_WAKEUP, at, pi);
    }
}
