/*
 * Builds the reply maps for channel calls: success and error set the envelope keys, and
 * success(Object) converts its payload recursively into the standard codec's types, falling back
 * on a Gson JSON tree for anything else.
 */
package com.obronix.common.baselibcomponent.utils.flutter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reply map of a channel call: "dm_error" is 0 on success and the error code otherwise,
 * "error_msg" carries the failure's message and "data" the payload. Payloads that Flutter's
 * standard codec cannot carry (entities) are turned into maps, lists, strings, numbers and
 * booleans through their JSON form.
 */
public class FlutterResponse {

    public static Map<String, Object> success() {
        Map<String, Object> response = new HashMap<>();
        // Each call returns a new mutable HashMap, so callers may add "data" or other keys.
        response.put("dm_error", 0);
        return response;
    }

    /**
     * A null data leaves the "data" key out.
     */
    public static Map<String, Object> success(Object data) {
        Map<String, Object> response = success();
        if (data != null) {
            response.put("data", toCodecValue(data));
        }
        return response;
    }

    public static Map<String, Object> error(int errorCode, String errorMessage) {
        Map<String, Object> response = new HashMap<>();
        response.put("dm_error", errorCode);
        // A null message becomes an empty string, so the key is always present on errors.
        response.put("error_msg", errorMessage == null ? "" : errorMessage);
        return response;
    }

    private static Object toCodecValue(Object data) {
        // Types the codec carries natively pass through as they are, byte arrays included.
        if (data instanceof String || data instanceof Number || data instanceof Boolean
                || data instanceof byte[]) {
            return data;
        }
        if (data instanceof Map) {
            Map<Object, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                // Keys are kept as they are; only values are converted, and null values stay null.
                map.put(entry.getKey(), entry.getValue() == null ? null : toCodecValue(entry.getValue()));
            }
            return map;
        }
        if (data instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) data) {
                list.add(item == null ? null : toCodecValue(item));
            }
            return list;
        }
        // Anything else, such as an entity, is serialised to a JSON tree with the SDK's Gson and
        // rebuilt from maps, lists and primitives.
        return fromJson(NwGson.get().toJsonTree(data));
    }

    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                map.put(entry.getKey(), fromJson(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) element) {
                list.add(fromJson(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String text = primitive.getAsString();
            // A decimal point or exponent means a Double: "1.5" and "2e3" both become doubles, 2e3
            // giving 2000.0.
            if (text.contains(".") || text.contains("e") || text.contains("E")) {
                return primitive.getAsDouble();
            }
            long value = primitive.getAsLong();
            // Integers shrink to Integer when they fit: 42 stays Integer 42, while 3000000000
            // casts to int as -1294967296, differs, and stays a Long.
            return value == (int) value ? Integer.valueOf((int) value) : Long.valueOf(value);
        }
        // Remaining primitives are strings.
        return primitive.getAsString();
    }
}
