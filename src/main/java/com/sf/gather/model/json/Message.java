/*
 * Plain data holder that fastjson serializes into one event's JSON; fields start as null so that
 * fields an event never sets are left out of the output.
 */
package com.sf.gather.model.json;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class Message {

    public String app_id = null;
    public String app_key = null;
    public String platform = null;
    public String uid = null;
    public String sec_uid = null;
    public String login_type = null;
    public String device_id = null;
    /**
     * time is primitive, so it is always written, as 0 when unset; the numeric device and location
     * fields are boxed so they can stay null.
     */
    public long time = 0;
    public String event_id = null;
    public String type = null;
    public String page_url = null;
    public String page_name = null;
    public String page_ref = null;
    public String app_v = null;
    public String sdk = null;
    public String sdk_v = null;
    public String manu = null;
    public String model = null;
    public String os = null;
    public String os_v = null;
    public Integer s_h = null;
    public Integer s_w = null;
    public String carrier = null;
    public String net_type = null;
    public Double longitude = null;
    public Double latitude = null;
    private Map<String, String> properties = null;
    public String error_log = null;
    public String error_level = null;


    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * Copies into a new map and drops entries whose key or value is null or empty, so {a=1, b=""}
     * keeps only a=1. A null argument clears the properties, while an empty map leaves an empty
     * map.
     */
    public void setProperties(Map<String, String> properties) {
        if (properties != null) {
            this.properties = new HashMap<>();
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    this.properties.put(entry.getKey(), entry.getValue());
                }
            }
        } else {
            this.properties = null;
        }
    }
}
