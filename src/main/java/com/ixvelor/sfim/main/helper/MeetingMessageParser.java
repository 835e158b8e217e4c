/*
 * Parses a meeting reply's JSON text once in the constructor and answers its fields. Every getter
 * checks for a failed parse, so callers get null or an empty title part instead of an exception.
 */
package com.ixvelor.sfim.main.helper;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Reads a meeting reply message: {"userName", "sign" ("N" reject, "P" undetermined), "explain"
 * (the reason), "meetingName", "meetingId"}. The notification title is built by the caller as
 * prefix + the sign's word + suffix, e.g. "Zhang" + " reject " + "Weekly meeting".
 */
public class MeetingMessageParser {

    private JSONObject json;

    public MeetingMessageParser(Context context, String message) {
        // A null or empty message is not parsed, which leaves json null and isValid false.
        if (!TextUtils.isEmpty(message)) {
            try {
                json = JSON.parseObject(message);
            } catch (RuntimeException e) {
                json = null;
            }
        }
    }

    /** True when the message is a JSON object. */
    public boolean isValid() {
        return json != null;
    }

    public String getSign() {
        // Also returns null when the key is absent.
        return json == null ? null : json.getString("sign");
    }

    public String getExplain() {
        return json == null ? null : json.getString("explain");
    }

    /** The replying user's name, followed by a space; empty when unknown. */
    public String getTitlePrefix() {
        String name = json == null ? null : json.getString("userName");
        return TextUtils.isEmpty(name) ? "" : name + " ";
    }

    /** A space and the meeting's name; empty when unknown. */
    public String getTitleSuffix() {
        String meeting = json == null ? null : json.getString("meetingName");
        return TextUtils.isEmpty(meeting) ? "" : " " + meeting;
    }
}
