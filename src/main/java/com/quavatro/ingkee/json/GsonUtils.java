/*
 * Wraps one shared Gson instance that the static initializer builds once. It registers
 * BooleanDeserializer for both boxed and primitive booleans, and MapDeserializer for Map and
 * HashMap targets. The parse methods return null for empty input, for a missing instance, or for
 * any parse exception. The two fromJson overloads log the failing JSON, but fromJsonList does not.
 */
package com.quavatro.ingkee.json;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GsonUtils {
    /**
     * Built by initGson during class initialization; every public method checks it for null before
     * use.
     */
    private static Gson gson;

    public GsonUtils() {
    }

    public static <E> List<E> fromJsonList(String json, Class<E> tClass) {
        if(!TextUtils.isEmpty(json) && gson != null) {
            try {
                // ParameterizedListType presents the target as ArrayList<E>, so Gson builds an
                // ArrayList of tClass elements; a two-object JSON array parsed with Foo.class
                // yields a two-element list of Foo.
                return (List)gson.fromJson(json, new GsonUtils.ParameterizedListType(tClass));
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static String toJson(Object object) {
        // Returns null only when the shared instance is missing; otherwise Gson serializes the
        // object, including null.
        return gson == null?null:gson.toJson(object);
    }

    public static <E> E fromJson(String json, Class<E> tClass) {
        if(!TextUtils.isEmpty(json) && gson != null) {
            try {
                return gson.fromJson(json, tClass);
            } catch (Exception e) {
                Log.e("IKLog", "解析json过程中发生异常: json: + " + json + " class: " + tClass.getName(), e);
                return null;
            }
        } else {
            return null;
        }
    }

    public static <E> E fromJson(String json, Type type) {
        if(!TextUtils.isEmpty(json) && gson != null) {
            try {
                return gson.fromJson(json, type);
            } catch (Exception e) {
                Log.e("IKLog", "解析json过程中发生异常: json: + " + json + " class: " + type.toString(), e);
                return null;
            }
        } else {
            return null;
        }
    }

    private static void initGson() {
        BooleanDeserializer booleanDeserializer = new BooleanDeserializer();
        MapDeserializer mapDeserializer = new MapDeserializer();
        // Registering both Boolean.class and Boolean.TYPE covers boxed and primitive fields, and
        // registering both HashMap and Map routes either declared type to MapDeserializer.
        gson = (new GsonBuilder()).registerTypeAdapter(Boolean.class, booleanDeserializer).registerTypeAdapter(Boolean.TYPE, booleanDeserializer).registerTypeAdapter(HashMap.class, mapDeserializer).registerTypeAdapter(Map.class, mapDeserializer).create();
    }

    static {
        initGson();
    }

    /**
     * A minimal ParameterizedType standing for ArrayList<elementType>, so a list type can be built
     * from a Class at runtime.
     */
    public static final class ParameterizedListType implements ParameterizedType {
        private Type elementType;

        private ParameterizedListType(Type elementType) {
            this.elementType = elementType;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{this.elementType};
        }

        @Override
        public Type getOwnerType() {
            // ArrayList is a top-level class, so it has no owner type.
            return null;
        }

        @Override
        public Type getRawType() {
            return ArrayList.class;
        }
    }
}
