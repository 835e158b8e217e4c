/*
 * Sends one analytics event per use of a micro service, named after the action and carrying the
 * service's code and name.
 */
package com.ixvelor.sfim.utils;

import android.content.Context;

import com.ixvelor.sfim.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports use of a micro service (e.g. a "click") with its code and name.
 */
public class ServiceStatistics {

    public static void report(Context context, String action, String code, String name) {
        Map<String, String> properties = new HashMap<>();
        // A null code or name is sent as "", so both properties are always present; the action
        // "click" gives the event "service_click".
        properties.put("code", code == null ? "" : code);
        properties.put("name", name == null ? "" : name);
        Analytics.getInstance().sendEvent("service_" + action, properties);
    }
}
