package com.quavatro.ingkee.network.http;

/**
 * Told of a request's response next to the Observable that emits it; both callbacks do nothing
 * unless overridden. The response is the wrapper handed to the request (e.g. RspInkeDefault).
 */
public interface ResponseListener<T> {

    default void onSuccess(T response) {
    }

    default void onFail(T response) {
    }
}
