/*
 * Writes a failure to the log under the module tag and sends the same message as an analytics
 * event.
 */
package com.ixvelor.sfim.utils;

import android.content.Context;

import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.util.log.LogUtil;

/**
 * Reports a failure seen by a feature: logs it and sends it as an analytics event.
 */
public class ErrorReporter {

    /** type: kind of report (e.g. "error"), module: the feature, message: what went wrong. */
    public static void report(Context context, String type, String module, String message) {
        LogUtil.error(module, type + ": " + message);
        // The event name joins type and module, so "error" and "login" give "error_login"; a null
        // message is sent as "".
        Analytics.onEventParam(type + "_" + module, "message", message == null ? "" : message);
    }
}
