package com.obronix.common.newimcomponent.api.listener;

/**
 * The outcome of one IM request: its result, or the error code and message.
 */
public interface CommonListener<T> {
    void onSuccess(T t);

    void onFailed(int errorCode, String message);
}
