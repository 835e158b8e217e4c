/*
 * Sends two analytics events: a plain view event through the static onEvent call, and an add event
 * whose attributes carry the type and its id.
 */
package com.ixvelor.sfim.utils;

import android.text.TextUtils;

import com.ixvelor.sfim.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

public class EventUtils {
    public static void trackXsjView() {
        Analytics.onEvent("xsj_view");
    }

    public static void trackWfwAdd(String typeid, String type) {
        // A null or empty value in either argument drops the event rather than sending partial
        // attributes.
        if (TextUtils.isEmpty(typeid) || TextUtils.isEmpty(type)) {
            return;
        }

        Map<String, String> attributes = new HashMap<>();
        attributes.put("type", type);
        attributes.put("typeid", typeid);
        Analytics.getInstance().sendEvent("wfw_add", attributes);
    }

}
