/*
 * Converts between JSON text and objects with a new default Gson on each call, so callers share no
 * Gson state.
 */
package com.ixvelor.sfim.cas.auth;

import com.google.gson.Gson;

public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> classOfT) {
        Gson gson = new Gson();
        return gson.fromJson(json, classOfT);
    }

    public static String toJson(Object value) {
        Gson gson = new Gson();
        return gson.toJson(value);
    }
}
