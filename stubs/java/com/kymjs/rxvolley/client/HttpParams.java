package com.kymjs.rxvolley.client;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for RxVolley's HttpParams: form fields, headers and an optional JSON body. */
public class HttpParams {
    private final Map<String, String> urlParams = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String jsonParams;

    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    public void put(String key, int value) {
        urlParams.put(key, String.valueOf(value));
    }

    public void putJsonParams(String json) {
        jsonParams = json;
    }

    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    /**
     * Unlike RxVolley's HttpParams, this stub has no putHeaders; callers fill this returned map.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getJsonParams() {
        return jsonParams;
    }
}
