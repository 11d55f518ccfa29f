package com.obronix.common.newimcomponent.api.listener;

/**
 * The progress of one sent message: sending, then the server's copy or the failure with the
 * local message.
 */
public interface SendMsgListener<T> {
    void onSending(T message);

    void onSuccess(T message);

    void onFailed(int errorCode, String errorMessage, T message);
}
