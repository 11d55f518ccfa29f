/*
 * Callback reporting a bare success, or failure with an int code and message.
 */
package com.obronix.common.livesdkcomponent.listener;

public interface ResultCallback {

    public void onSuccess();

    public void onError(int code,String msg);
}
