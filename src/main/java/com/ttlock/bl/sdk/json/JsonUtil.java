/*
 * Static helpers that hand JSON conversion to one shared Gson, whose TypeToken overload keeps
 * generic type arguments that a Class cannot carry.
 */
package com.ttlock.bl.sdk.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class JsonUtil {
    public static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return gson.fromJson(json, typeToken.getType());
    }

    public static <T> String toJson(T src) {
        return gson.toJson(src);
    }
}
