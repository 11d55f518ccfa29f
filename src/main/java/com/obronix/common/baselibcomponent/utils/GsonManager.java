/*
 * An eagerly created singleton sharing NwGson's Gson, so its conversions read booleans leniently
 * like the rest of the SDK.
 */
package com.obronix.common.baselibcomponent.utils;

import com.google.gson.Gson;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

/**
 * Process-wide JSON conversion with the SDK's Gson setup (see NwGson).
 */
public class GsonManager {

    private static final GsonManager INSTANCE = new GsonManager();

    private final Gson gson = NwGson.get();

    private GsonManager() {
    }

    public static GsonManager getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        // Malformed JSON makes Gson throw JsonSyntaxException rather than return null.
        return gson.fromJson(json, clazz);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
