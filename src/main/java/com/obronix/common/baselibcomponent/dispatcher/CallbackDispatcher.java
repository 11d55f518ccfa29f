package com.obronix.common.baselibcomponent.dispatcher;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.baselibcomponent.http.NvwaError;

/**
 * Hands data to the listener's onNewData and errors to its onError. A signal without data
 * carries nothing for the listener, so it is not forwarded. A null listener drops everything.
 */
public class CallbackDispatcher<T> implements Dispatcher<T> {

    private final BaseDataListener<T> listener;

    public CallbackDispatcher(BaseDataListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void dispatch(NvwaError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public void dispatch() {
    }

    @Override
    public void dispatch(T data) {
        if (listener != null) {
            listener.onNewData(data);
        }
    }
}
