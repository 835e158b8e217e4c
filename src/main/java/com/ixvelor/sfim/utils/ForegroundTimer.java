/*
 * Logs how long the app stayed in and out of the foreground. The lifecycle callbacks call the two
 * mark methods with a timestamp, and each mark logs the gap since the opposite one.
 */
package com.ixvelor.sfim.utils;

import evvirel.commons.util.Logger2;

/**
 * Times the app's stays in the foreground, marked by the activity lifecycle callbacks.
 */
public class ForegroundTimer {

    /**
     * Both stay 0 until first marked, and a mark logs only once the opposite mark has happened, so
     * the very first foreground mark logs nothing.
     */
    private static long foregroundSince;
    private static long backgroundSince;

    /**
     * Synchronized on the class so both fields are read and written together.
     */
    public static synchronized void markForeground(long time) {
        foregroundSince = time;
        if (backgroundSince > 0) {
            Logger2.info(ForegroundTimer.class, "back to foreground after " + (time - backgroundSince) + " ms");
        }
    }

    public static synchronized void markBackground(long time) {
        backgroundSince = time;
        if (foregroundSince > 0) {
            Logger2.info(ForegroundTimer.class, "foreground stay " + (time - foregroundSince) + " ms");
        }
    }

}
