/*
 * Base for repositories that turn raw connection strings into typed data.
 * registerConnectionDataSource hooks a data source so that each string goes through intercept.
 * There the Gson converter builds a T, each added DataInterceptor transforms it in insertion
 * order, and the result goes to every dispatcher. Subclasses can also dispatch nothing, or an
 * NvwaError, directly.
 */
package com.obronix.common.newconnection.api;

import com.google.gson.Gson;
import com.obronix.common.baselibcomponent.dispatcher.Dispatcher;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.interceptor.DataInterceptor;
import com.obronix.common.baselibcomponent.interceptor.GsonConverterInterceptor;
import com.obronix.common.newconnection.api.datasource.ConnectionDataSource;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractConnRepository<T> {

    protected List<DataInterceptor<T>> interceptorList = new ArrayList<>();
    protected List<Dispatcher> dispatcherList = new ArrayList<>();
    protected GsonConverterInterceptor<T> gsonConvertInterceptor;

    public AbstractConnRepository(Class<T> cls) {
        // With a null class no converter exists, so intercept must not run on such a repository.
        if (cls != null) {
            gsonConvertInterceptor = new GsonConverterInterceptor<>(cls);
        }
    }

    protected void addInterceptor(DataInterceptor dataInterceptor) {
        // Duplicates are skipped here; setDispatcher has no such check, so a dispatcher added
        // twice receives each dispatch twice.
        if (!interceptorList.contains(dataInterceptor)) {
            interceptorList.add(dataInterceptor);
        }
    }

    protected void dispatch() {
        for (Dispatcher dispatcher : dispatcherList) {
            dispatcher.dispatch();
        }
    }

    protected void dispatch(final T data) {
        for (Dispatcher dispatcher : dispatcherList) {
            dispatcher.dispatch(data);
        }
    }

    protected void dispatch(final NvwaError error) {
        for (Dispatcher dispatcher : dispatcherList) {
            dispatcher.dispatch(error);
        }
    }

    protected void intercept(final String data) {

        T interceptData = gsonConvertInterceptor.intercept(data);

        for (DataInterceptor<T> dataInterceptor : interceptorList) {
            // Each interceptor receives the previous one's output, so with A then B the
            // dispatchers see B(A(convert(data))).
            interceptData = dataInterceptor.intercept(interceptData);
        }

        dispatch(interceptData);
    }

    protected void registerConnectionDataSource(ConnectionDataSource networkDataSource) {
        networkDataSource.setListener(new ConnectionDataSource.ConnectionDataSourceListener() {
            @Override
            public void onNewConnectionMsg(final String result) {
                intercept(result);
            }
        });
    }

    public void setDispatcher(Dispatcher dispatcher) {
        if (dispatcher != null){
            dispatcherList.add(dispatcher);
        }
    }

    public String toJson(Object o) {
        return new Gson().toJson(o);
    }
}
