/*
 * Forwards the event and label unchanged to Analytics.onEvent with the context, the same call
 * StatUtils, EventTracker and TrackUtils make.
 */
package com.ixvelor.sfim.utils;

import android.content.Context;

import com.ixvelor.sfim.analytics.Analytics;

/**
 * Sends a tracking event through {@link Analytics}; a non-empty label goes along as "label".
 */
public class StatUtil {

    public static void onEvent(Context context, String event, String label) {
        Analytics.onEvent(context, event, label);
    }
}
