/*
 * Gson deserializer that turns loosely typed JSON into a Boolean. JSON booleans pass through,
 * numbers are true only when their int value is above zero, and strings are true only when they
 * read "true" in any letter case; anything else gives false rather than an error.
 */
package com.obronix.common.network.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class BooleanDeserializer implements JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {

        if (jsonElement.isJsonPrimitive()) {
            JsonPrimitive jsonPrimitive = jsonElement.getAsJsonPrimitive();
            
            if (jsonPrimitive.isBoolean()) {
                return jsonPrimitive.getAsBoolean();
            }
            
            if (jsonPrimitive.isNumber()) {
                // getAsInt truncates, so 2 gives true while 0, -3 and 0.5 give false.
                return jsonPrimitive.getAsInt() > 0;
            }
            
            if (jsonPrimitive.isString()) {
                return "true".equalsIgnoreCase(jsonPrimitive.getAsString());
            }
        }
        
        return false;
    }
}
