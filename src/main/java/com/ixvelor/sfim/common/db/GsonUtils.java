/*
 * Builds Gson instances and offers one-line JSON conversion helpers. The plain helpers use default
 * Gson, while the date variants register adapters that write Date as epoch milliseconds and read
 * it back from a number.
 */
package com.ixvelor.sfim.common.db;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class GsonUtils {

    /**
     * Returns a new default Gson on every call, so each fromJson and toJson builds its own
     * instance.
     */
    public static Gson createGson() {
        return new Gson();
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return createGson().fromJson(json, classOfT);
    }

    public static String toJson(Object src) {
        return createGson().toJson(src);
    }

    /**
     * 日期以毫秒时间戳的形式序列化和反序列化
     */
    public static Gson createDateGson() {
        JsonSerializer<Date> dateJsonSerializer = new JsonSerializer<Date>() {

            public JsonElement serialize(Date src, Type typeOfSrc,
                                         JsonSerializationContext context) {
                // A null Date produces null instead of a number.
                if (src == null) {
                    return null;
                }

                return new JsonPrimitive(src.getTime());
            }
        };

        JsonDeserializer<Date> dateJsonDeserializer = new JsonDeserializer<Date>() {

            public Date deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
                if (json == null) {
                    return null;
                }
                // For example, 1500 becomes a Date 1.5 seconds after the epoch. A non-numeric
                // value throws from getAsLong.
                return new Date(json.getAsLong());
            }
        };

        // The same type gets both adapters, so dates round-trip as millisecond numbers.
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, dateJsonDeserializer)
                .registerTypeAdapter(Date.class, dateJsonSerializer).create();
    }

    public static <T> T fromJsonWithDate(String json, Class<T> classOfT) {
        return createDateGson().fromJson(json, classOfT);
    }

}
