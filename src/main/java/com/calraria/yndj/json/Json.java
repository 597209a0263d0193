/*
 * Single entry point that turns a reply body into a model object with one shared Gson; Gson
 * instances are thread-safe, so the shared one can be used from any thread.
 */
package com.calraria.yndj.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON 解析：所有回复都经过这里，共用一个 Gson。
 */
public class Json {
    private static final Gson GSON = new Gson();

    private Json() {
    }

    /**
     * Parses json into clazz. An empty or malformed body gives null, which every caller treats as
     * a bad reply.
     */
    public static <T> T parse(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            // Only JsonParseException is caught: the stack trace is printed and null returned, the
            // same as for an empty body.
            e.printStackTrace();
            return null;
        }
    }
}
