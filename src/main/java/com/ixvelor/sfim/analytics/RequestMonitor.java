/*
 * Reports failed HTTP requests as a "request_exception_monitoring" event carrying url, code and
 * message.
 */
package com.ixvelor.sfim.analytics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class RequestMonitor {
    public static void report(String url, int code, String msg) {
        Map<String, String> properties = new HashMap<>();
        // Any 2xx code returns without sending anything.
        if (code >= 200 && code <= 299) {
            return;
        }
        // Code 500 with an empty msg sends "http code exception"; code 0 keeps msg as given, even
        // when empty.
        if (code != 0 && TextUtils.isEmpty(msg)) {
            msg = "http code exception";
        }

        properties.put("url", url);
        properties.put("code", String.valueOf(code));
        properties.put("msg", msg);
        Analytics.getInstance().sendEvent("request_exception_monitoring", properties);
    }
}
