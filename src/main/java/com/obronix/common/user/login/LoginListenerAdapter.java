/*
 * Bridges a model fetch back to a phone-login listener. After phone login, the fetched user model
 * or the fetch error reaches the caller's PhoneLoginListener.
 */
package com.obronix.common.user.login;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.PhoneLoginListener;

class LoginListenerAdapter implements FetchUserModelListener {
    final PhoneLoginListener listener;

    LoginListenerAdapter(LoginRequester requester, PhoneLoginListener listener) {
        this.listener = listener;
    }

    public void onNewData(NvwaUserModel data) {
        listener.onNewData(data);
    }

    /**
     * Passes on a new error object with the same code and message.
     */
    @Override
    public void onError(NvwaError error) {
        listener.onError(new NvwaError(error.errorCode, error.errorMessage));
    }

    /**
     * Entry point from the generic callback. Data that is not an NvwaUserModel throws a
     * ClassCastException here.
     */
    @Override
    public void onNewData(Object data) {
        onNewData((NvwaUserModel) data);
    }
}
