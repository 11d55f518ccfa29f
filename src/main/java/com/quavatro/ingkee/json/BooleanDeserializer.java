/*
 * Deserializes loosely typed JSON into Boolean. Boolean primitives are kept as they are, numbers
 * above zero give true, and the string "true" in any letter case gives true. Every other element,
 * such as an object, an array or another string, gives false.
 */
package com.quavatro.ingkee.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class BooleanDeserializer implements JsonDeserializer<Boolean> {
    public BooleanDeserializer() {
    }

    @Override
    public Boolean deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        if(json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if(primitive.isBoolean()) {
                return Boolean.valueOf(primitive.getAsBoolean());
            } else if(primitive.isNumber()) {
                // getAsInt truncates first, so 0.9 becomes 0 and yields false, while 1.5 becomes 1
                // and yields true.
                return Boolean.valueOf(primitive.getAsInt() > 0);
            } else if(primitive.isString()) {
                // Strings such as "1" or "yes" yield false; only "true" in any case counts.
                return Boolean.valueOf("true".equalsIgnoreCase(primitive.getAsString()));
            }
        }
        return false;
    }
}
