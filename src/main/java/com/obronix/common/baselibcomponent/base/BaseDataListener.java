package com.obronix.common.baselibcomponent.base;

import com.obronix.common.baselibcomponent.http.NvwaError;

/**
 * Receives a repository's data; errors are ignored unless the listener overrides onError.
 */
public interface BaseDataListener<T> {

    void onNewData(T data);

    default void onError(NvwaError error) {
    }
}
