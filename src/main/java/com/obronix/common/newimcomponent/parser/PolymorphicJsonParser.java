/*
 * Gson-based parser that picks a concrete subclass of a base class from a type field in the JSON.
 * A Builder fills the type map and target classes. build registers a TypeResolvingDeserializer for
 * the base class and, if a target type was given, a ValueDeserializer for that type, then creates
 * parseGson, which fromJson2 uses. When the outer target type is parsed, ValueDeserializer stores
 * its type value on the parser and parses the object again with getGson, a second Gson that holds
 * only the base-class adapter. A nested base-class field without its own type key is then resolved
 * by the outer object's stored value.
 */
package com.obronix.common.newimcomponent.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.newimcomponent.util.GsonHolder;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class PolymorphicJsonParser<T> {
    /**
     * Maps a type value string to its concrete class; it also holds the fallback class under the
     * default type name.
     */
    private HashMap<String, Class<? extends T>> typeMap;
    private Class<T> targetClass;
    private String typeKey;
    /**
     * Built lazily by getGson with only the base-class adapter, so ValueDeserializer can parse the
     * target type without being routed back to itself.
     */
    private Gson gson;
    /**
     * Built by Builder.build with both adapters; fromJson2 and TypeResolvingDeserializer start
     * from it.
     */
    private Gson parseGson;
    /**
     * Last type value read by ValueDeserializer; TypeResolvingDeserializer uses it when an object
     * has no type key of its own.
     */
    private String typeValue;
    /**
     * When true, the stored typeValue wins even over an object's own type key.
     */
    private boolean useDefaultType;
    private Type targetType;
    private Builder<T> builder;

    private PolymorphicJsonParser() {
        this.typeMap = new HashMap<>();
    }

    private String getTypeValue() {
        return this.typeValue;
    }

    private Builder<T> getBuilder() {
        return builder;
    }

    public <V> V fromJson2(String json, Class<V> clazz) {

        return parseGson.fromJson(json, clazz);
    }

    private void setTypeValue(String typeName) {
        this.typeValue = typeName;
    }

    /**
     * build must have run first, because the adapter comes from the builder's deserializer, which
     * build assigns.
     */
    public Gson getGson() {
        if (this.gson == null) {
            GsonBuilder gsonBuilder = NwGson.newBuilder();
            gsonBuilder.registerTypeAdapter(targetClass, this.getBuilder().getDeserializer());
            this.gson = gsonBuilder.create();
        }
        return this.gson;
    }

    public static class Builder<T> {
        private PolymorphicJsonParser<T> parser;
        private Builder<T>.TypeResolvingDeserializer deserializer;
        /**
         * Name under which the fallback class is looked up in typeMap; registerDefaultType
         * replaces it.
         */
        private String defaultType = "default_type";
        /**
         * When set, the default branch parses this JSON instead of the incoming element.
         */
        private JSONObject extraJson;

        public Builder() {
            this.parser = new PolymorphicJsonParser<>();
            this.parser.builder = this;
        }

        private boolean hasRegisteredType(String key) {
            return this.parser.typeMap.containsKey(key);
        }

        private Builder<T>.TypeResolvingDeserializer getDeserializer() {
            return this.deserializer;
        }

        private boolean hasDefaultType() {
            return this.parser.typeMap.containsKey(this.defaultType);
        }

        public Builder<T> setTypeKey(String typeField) {
            this.parser.typeKey = typeField;
            return this;
        }

        public Builder<T> registerType(String typeValue, Class<? extends T> clazz) {
            this.parser.typeMap.put(typeValue, clazz);
            return this;
        }

        public Builder<T> registerDefaultType(String typeValue, Class<? extends T> clazz, JSONObject extra) {
            this.defaultType = typeValue;
            this.extraJson = extra;
            this.parser.typeMap.put(typeValue, clazz);
            return this;
        }

        public Builder<T> setTargetClass(Class<T> targetClass) {
            this.parser.targetClass = targetClass;
            return this;
        }

        public Builder<T> setTargetType(Type clazz) {
            this.parser.targetType = clazz;
            return this;
        }

        /**
         * targetClass must be set before build; otherwise build throws IllegalStateException.
         * registerTypeAdapter matches only the exact type, so subclasses in typeMap are filled by
         * Gson's reflection, not by these deserializers.
         */
        public PolymorphicJsonParser<T> build() {
            TypeResolvingDeserializer deserializer = new TypeResolvingDeserializer(parser);
            this.deserializer = deserializer;
            GsonBuilder gsonBuilder = NwGson.newBuilder();
            if (this.parser.targetClass == null) {
                throw new IllegalStateException("targetClass can not be Null: ");
            } else {
                gsonBuilder.registerTypeAdapter(this.parser.targetClass, deserializer);
                if (this.parser.targetType != null) {
                    ValueDeserializer valueDeserializer = new ValueDeserializer(parser);

                    gsonBuilder.registerTypeAdapter(this.parser.targetType, valueDeserializer);
                }

                this.parser.parseGson = gsonBuilder.create();
                return this.parser;
            }
        }

        /**
         * A JSON null becomes an empty string, and other primitives become their string form, so a
         * numeric 2 reads as "2".
         */
        private String readTypeValue(com.google.gson.JsonElement typeElement) {
            String typeValue = "";
            if (typeElement.isJsonNull()) {
                typeValue = "";
            } else {
                typeValue = typeElement.getAsString();
            }
            return typeValue;
        }

        /**
         * Empty hooks that a Builder subclass can override to see each parsed object together with
         * the type value that chose its class.
         */
        protected void onDeserialized(T object, String typeValue) {}
        protected void onDeserializedObject(Object object, String typeValue) {}

        private class TypeResolvingDeserializer implements JsonDeserializer<T> {
            private final PolymorphicJsonParser<T> parser;

            private TypeResolvingDeserializer(PolymorphicJsonParser<T> parser) {
                this.parser = parser;
            }

            @Override
            public T deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext deserializationContext) throws JsonParseException {
                Gson gson = this.parser.parseGson;
                JsonObject jsonObject = (JsonObject)jsonElement;
                JsonElement typeElement = jsonObject.get(this.parser.typeKey);
                // The type value is chosen in this order: the stored value when useDefaultType is
                // set, then the object's own key, then the stored value as a fallback.
                String typeValue;
                if (this.parser.useDefaultType) {
                    typeValue = this.parser.getTypeValue();
                } else if (typeElement != null) {
                    typeValue = Builder.this.readTypeValue(typeElement);
                } else {
                    typeValue = this.parser.getTypeValue();
                }

                // An unmapped value falls back to the default class, or yields null when there is
                // no default.
                if (!Builder.this.hasRegisteredType(typeValue)) {
                    if (Builder.this.hasDefaultType()) {
                        Class defaultTargetClazz = this.parser.typeMap.get(Builder.this.defaultType);
                        // A plain Gson keeps this deserializer from handling its own target class again
                        if (type.equals(defaultTargetClazz)) {
                            gson = GsonHolder.getGson();
                        }

                        T object = null;
                        if (Builder.this.extraJson == null) {
                            object = (T) gson.fromJson(jsonElement, defaultTargetClazz);
                        } else {
                            object = (T) gson.fromJson(Builder.this.extraJson.toString(), defaultTargetClazz);
                        }
                        Builder.this.onDeserialized(object, typeValue);
                        return object;
                    } else {
                        return null;
                    }
                } else {
                    // Example: value "3" is mapped to a subclass while Gson asked for the base
                    // class. The classes differ, so parseGson is kept, and since it has no adapter
                    // for that exact subclass, it fills the object by reflection.
                    Class targetClazz = this.parser.typeMap.get(typeValue);
                    if (type.equals(targetClazz)) {
                        gson = GsonHolder.getGson();
                    }

                    T object = (T) gson.fromJson(jsonElement, targetClazz);
                    Builder.this.onDeserialized(object, typeValue);
                    return object;
                }
            }
        }

        private class ValueDeserializer implements JsonDeserializer<Object> {
            private final PolymorphicJsonParser parser;

            @Override
            public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext deserializationContext) throws JsonParseException {
                Gson gson = this.parser.getGson();
                JsonObject jsonObject = (JsonObject)jsonElement;

                String typeValue = null;

                // The type value is kept on the parser for the nested target-class deserializer
                if (jsonObject.has(this.parser.typeKey)) {
                    JsonElement typeElement = jsonObject.get(this.parser.typeKey);
                    typeValue = Builder.this.readTypeValue(typeElement);
                    this.parser.setTypeValue(typeValue);
                }

                // Registered or not, the object is parsed the same way; the only null result comes
                // from an unregistered value with no default type. A missing key leaves typeValue
                // null, which takes the default branch unless null itself was registered.
                if (!Builder.this.hasRegisteredType(typeValue)) {
                    if (Builder.this.hasDefaultType()) {
                        Object object = gson.fromJson(jsonElement, this.parser.targetType);
                        Builder.this.onDeserializedObject(object, typeValue);
                        return object;
                    } else {
                        return null;
                    }
                } else {
                    Object object = gson.fromJson(jsonElement, this.parser.targetType);
                    Builder.this.onDeserializedObject(object, typeValue);
                    return object;
                }
            }

            private ValueDeserializer(PolymorphicJsonParser parser) {
                this.parser = parser;
            }

        }
    }
}
