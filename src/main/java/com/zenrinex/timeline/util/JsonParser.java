/*
 * Parses JSON into the type described by a TypeToken using Gson, and returns null when the text is
 * malformed. Pretty printing and HTML escaping affect only output, not parsing.
 */
package com.zenrinex.timeline.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import evvirel.commons.util.Logger2;

public class JsonParser {

    public static <T> T fromJson(String json, TypeToken<T> type) {
        try {
            Gson gson = new GsonBuilder()
                    .setPrettyPrinting()
                    .disableHtmlEscaping()
                    .enableComplexMapKeySerialization()
                    .create();

            return gson.fromJson(json, type.getType());
        } catch (JsonSyntaxException e) {
            Logger2.error(JsonParser.class, "json parse exception.", e);
        }

        return null;
    }

}
