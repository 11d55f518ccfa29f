/*
 * Base for repositories that turn a JSON string into a typed value and fan it out to dispatchers.
 * intercept parses the JSON with the Gson converter built from the constructor's class, passes the
 * result through each DataInterceptor in the order added, each receiving the previous one's
 * output, then hands the final value to every dispatcher. Errors and bare signals reach the same
 * dispatchers through the other dispatch overloads.
 */
package com.obronix.common.baselibcomponent.base;

import com.google.gson.Gson;
import com.obronix.common.baselibcomponent.dispatcher.Dispatcher;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.interceptor.DataInterceptor;
import com.obronix.common.baselibcomponent.interceptor.GsonConverterInterceptor;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRepository<T> {

    protected List<DataInterceptor<T>> interceptorList = new ArrayList<>();

    protected List<Dispatcher> dispatcherList = new ArrayList<>();

    protected GsonConverterInterceptor<T> gsonConvertInterceptor;

    public AbstractRepository(Class<T> clazz) {
        // With a null class no converter is made, and intercept needs gsonConvertInterceptor to be
        // set before it runs.
        if (clazz != null) {
            gsonConvertInterceptor = new GsonConverterInterceptor<T>(clazz);
        }
    }

    protected void addInterceptor(DataInterceptor interceptor) {
        // An interceptor already in the list (by equals) is skipped, so each one runs once per
        // intercept.
        if (!interceptorList.contains(interceptor)) {
            interceptorList.add(interceptor);
        }
    }

    protected void dispatch() {
        for (Dispatcher dispatcher : dispatcherList) {
            dispatcher.dispatch();
        }
    }

    protected void intercept(String json) {
        T t = gsonConvertInterceptor.intercept(json);
        for (DataInterceptor<T> interceptor : interceptorList) {
            t = interceptor.intercept(t);
        }
        this.dispatch(t);
    }

    public void setDispatcher(Dispatcher dispatcher) {
        // Null is ignored, but the same dispatcher can be added twice and then receives each event
        // twice.
        if (dispatcher != null) {
            this.dispatcherList.add(dispatcher);
        }
    }

    public String toJson(Object o) {
        Gson gson = new Gson();
        return gson.toJson(o);
    }

    protected void dispatch(NvwaError e) {
        for (Dispatcher dispatcher : dispatcherList) {
            dispatcher.dispatch(e);
        }
    }


    protected void dispatch(T data) {
        for (Dispatcher dispatcher : dispatcherList) {
            dispatcher.dispatch(data);
        }
    }

}
