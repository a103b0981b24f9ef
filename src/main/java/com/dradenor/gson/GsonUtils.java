package com.dradenor.gson;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/** JSON to and from objects with one shared Gson. A text that isn't valid JSON gives null. */
public final class GsonUtils {
    /**
     * Gson is thread-safe, so one instance serves all callers.
     */
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static Gson getGson() {
        return GSON;
    }

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        // Only syntax errors give null; other exceptions still reach the caller.
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
