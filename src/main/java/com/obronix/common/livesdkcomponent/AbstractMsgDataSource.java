/*
 * Parses incoming room-message text and fans the result out to dispatchers. A room handler
 * registered through registerConnectionDataSource feeds each message body into intercept.
 * intercept parses the body with the Gson converter, runs the value through the interceptor chain,
 * and sends the final value to every dispatcher. Subclasses fill both lists before messages
 * arrive.
 */
package com.obronix.common.livesdkcomponent;

import com.google.gson.Gson;
import com.obronix.common.baselibcomponent.dispatcher.Dispatcher;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.interceptor.DataInterceptor;
import com.obronix.common.baselibcomponent.interceptor.GsonConverterInterceptor;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMsgDataSource<T> {

    protected List<DataInterceptor<T>> interceptorList = new ArrayList<>();
    protected List<Dispatcher> dispatcherList = new ArrayList<>();

    /**
     * Stays null when the constructor gets a null class or type, but intercept calls it without a
     * check, so a source that receives messages needs one of the two.
     */
    protected GsonConverterInterceptor<T> gsonConvertInterceptor;

    public AbstractMsgDataSource(Class<T> dataClass) {
        if (dataClass != null) {
            gsonConvertInterceptor = new GsonConverterInterceptor<>(dataClass);
        }
    }

    public AbstractMsgDataSource(Type type) {
        if (type != null) {
            gsonConvertInterceptor = new GsonConverterInterceptor<>(type);
        }
    }

    /**
     * Duplicates are judged by equals, so adding the same interceptor twice keeps one entry at its
     * first position in the chain.
     */
    protected void addInterceptor(DataInterceptor interceptor) {
        if (!interceptorList.contains(interceptor)) {
            interceptorList.add(interceptor);
        }
    }

    protected void dispatch() {
        for (Dispatcher dispatcher : dispatcherList) {
            dispatcher.dispatch();
        }
    }

    protected void dispatch(T t) {
        for (Dispatcher dispatcher : dispatcherList) {
            dispatcher.dispatch(t);
        }
    }

    protected void dispatch(NvwaError nvwaError) {
        for (Dispatcher dispatcher : dispatcherList) {
            dispatcher.dispatch(nvwaError);
        }
    }

    protected void intercept(String result) {
        T dataEntity = gsonConvertInterceptor.intercept(result);

        // Each interceptor gets the previous one's output, so with A then B added, the value
        // dispatched is B(A(parsed)).
        for (DataInterceptor<T> interceptor : interceptorList) {
            dataEntity = interceptor.intercept(dataEntity);
        }

        dispatch(dataEntity);
    }

    /**
     * setListener also registers the handler with the room service, so messages start reaching
     * intercept from this call on.
     */
    protected void registerConnectionDataSource(AbstractRoomMsgHandler roomMsgListener) {
        roomMsgListener.setListener(new AbstractRoomMsgHandler.Listener() {
            @Override
            public void onRoomDestroy() {
                // The dispatchers stay: the listeners registered once hear the next room too.
            }

            @Override
            public void onNewConnectionMsg(String data) {
                intercept(data);
            }
        });
    }

    /**
     * Unlike addInterceptor, this does not check for duplicates, so a dispatcher added twice
     * receives every value twice.
     */
    public void setDispatcher(Dispatcher dispatcher) {
        if (dispatcher != null) {
            dispatcherList.add(dispatcher);
        }
    }

    public String toJson(Object data) {
        return new Gson().toJson(data);
    }
}
