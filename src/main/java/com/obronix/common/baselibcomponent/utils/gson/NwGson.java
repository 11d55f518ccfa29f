package com.obronix.common.baselibcomponent.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavatro.ingkee.json.BooleanDeserializer;

/**
 * The SDK's Gson setup: booleans are read leniently (true, positive numbers and "true"), since the
 * backend sends flags as 0/1 as often as as booleans.
 */
public final class NwGson {

    private static final Gson GSON = newBuilder().create();

    private NwGson() {
    }

    public static Gson get() {
        return GSON;
    }

    /**
     * A builder with the SDK's adapters already registered, for callers that add their own.
     */
    public static GsonBuilder newBuilder() {
        BooleanDeserializer booleanDeserializer = new BooleanDeserializer();
        return new GsonBuilder()
                .registerTypeAdapter(Boolean.class, booleanDeserializer)
                .registerTypeAdapter(boolean.class, booleanDeserializer);
    }
}
