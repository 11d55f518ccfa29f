/*
 * Parses a JSON string into T with a new Gson per call, using the Class when one is set and
 * otherwise the generic Type.
 */
package com.obronix.common.baselibcomponent.interceptor;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonConverterInterceptor<T> extends Interceptor<String, T> {


    private Class<T> className;

    private Type type;

    public GsonConverterInterceptor(Class<T> classzz) {
        className = classzz;
    }

    public void setEntityClassName(Class<T> classzz) {
        className = classzz;
    }

    public GsonConverterInterceptor(Type type) {
        this.type = type;
    }

    @Override
    public T intercept(String json) {
        Gson gson = new Gson();
        // A class set through setEntityClassName takes priority over a Type given to the other
        // constructor.
        if (className != null) {
            return gson.fromJson(json, className);
        }
        return gson.fromJson(json, type);
    }
}
