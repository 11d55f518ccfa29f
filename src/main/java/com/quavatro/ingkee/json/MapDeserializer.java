/*
 * Converts a JSON object into nested plain Java collections: objects become
 * HashMap<String,Object>, arrays become ArrayList, and primitives become Long, another Number,
 * Boolean or String. toMap, toList and the two toValue overloads call one another, so nesting of
 * any depth is converted.
 */
package com.quavatro.ingkee.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class MapDeserializer implements JsonDeserializer<HashMap<String, Object>> {
    MapDeserializer() {
    }

    @Override
    public HashMap<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if(!json.isJsonObject()) {
            // Only a JSON object can become a map; an array or primitive at the top is rejected
            // with JsonParseException.
            throw new JsonParseException(json + "is not instance of JsonObject, cannot be parsed to Map");
        } else {
            return this.toMap(json.getAsJsonObject());
        }
    }

    private HashMap<String, Object> toMap(JsonObject object) {
        HashMap map = new HashMap();
        Iterator iterator = object.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            JsonElement value = (JsonElement)entry.getValue();
            if(value.isJsonPrimitive()) {
                map.put((String)entry.getKey(), this.toValue(value.getAsJsonPrimitive()));
            } else if(value instanceof JsonObject) {
                map.put((String)entry.getKey(), this.toMap(value.getAsJsonObject()));
            } else if(value.isJsonArray()) {
                map.put((String)entry.getKey(), this.toList(value.getAsJsonArray()));
            } else if(value.isJsonNull()) {
                // JSON null members are kept as keys mapped to null, so containsKey still reports
                // them.
                map.put((String)entry.getKey(), null);
            }
        }

        return map;
    }

    private ArrayList<Object> toList(JsonArray array) {
        ArrayList list = new ArrayList();

        for(int i = 0; i < array.size(); ++i) {
            JsonElement value = array.get(i);
            // Elements go through the JsonElement overload, so a JSON null inside an array becomes
            // a null entry and nested objects or arrays recurse.
            list.add(this.toValue(value));
        }

        return list;
    }

    private Object toValue(JsonPrimitive primitive) {
        if(primitive.isNumber()) {
            String val = primitive.getAsString();
            // Whole-number text becomes a Long, so JSON 42 gives Long 42. Text containing '.', 'e'
            // or 'E' keeps Gson's Number instead, so 4.2 or 1e3 is not forced to an integer.
            return !val.contains(".") && !val.contains("e") && !val.contains("E")?Long.valueOf(primitive.getAsLong()):primitive.getAsNumber();
        } else {
            // Any non-number, non-boolean primitive is returned as its string.
            return primitive.isBoolean()?primitive.getAsBoolean():primitive.getAsString();
        }
    }

    private Object toValue(JsonElement element) {
        if(element.isJsonPrimitive()) {
            return this.toValue(element.getAsJsonPrimitive());
        } else if(element.isJsonObject()) {
            return this.toMap(element.getAsJsonObject());
        } else {
            // JSON null and any other element kind map to null.
            return element.isJsonArray()?this.toList(element.getAsJsonArray()):null;
        }
    }
}
