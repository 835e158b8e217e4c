/*
 * Sends an event through the static Analytics calls, choosing the call by whether a label is
 * present.
 */
package com.ixvelor.sfim.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixvelor.sfim.analytics.Analytics;

/**
 * Sends a tracking event through Analytics; a non-empty label goes along as parameter "label".
 */
public class TrackUtil {

    public static void trackEvent(Context context, String event, String label) {
        // A null or empty label sends the bare event; otherwise the label is its only parameter.
        if (TextUtils.isEmpty(label)) {
            Analytics.onEvent(event);
        } else {
            Analytics.onEventParam(event, "label", label);
        }
    }
}
