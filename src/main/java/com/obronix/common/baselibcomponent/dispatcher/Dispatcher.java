package com.obronix.common.baselibcomponent.dispatcher;

import com.obronix.common.baselibcomponent.http.NvwaError;

/**
 * Receives what a repository produced: data, an error, or a signal without data.
 */
public interface Dispatcher<T> {

    void dispatch(NvwaError error);

    void dispatch();

    void dispatch(T data);
}
