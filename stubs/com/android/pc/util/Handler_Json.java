// Stand-in for the com.android.pc.util library (not served by Maven Central): Handler_Json.
// JsonToBean hands on to Gson; null or malformed JSON gives null.
package com.android.pc.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class Handler_Json {
    private static final Gson GSON = new Gson();

    public static Object JsonToBean(Class<?> clazz, String json) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
