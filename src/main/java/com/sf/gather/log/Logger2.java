/*
 * Thin wrapper over android.util.Log with one global switch: debug, info, verbose and warn output
 * depend on enabled.
 */
package com.sf.gather.log;

import android.util.Log;

public class Logger2 {

    public static boolean enabled = true;

    public static void debug(String tag, String msg) {
        if (isEnabled()) {
            Log.d(tag, msg);
        }
    }

    /**
     * The error methods log even when enabled is false.
     */
    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    @SuppressWarnings("unused")
    public static void warn(String tag, String msg) {
        if (isEnabled()) {
            Log.w(tag, msg);
        }
    }

    public static void errorMessage(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (isEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (isEnabled()) {
            Log.v(tag, msg);
        }
    }
}
