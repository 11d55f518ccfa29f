package com.obronix.common.baselibcomponent.listener;

/**
 * Told by LoginStateObserverManager when the user logs out.
 */
public interface LoginStateListener {

    void onLoginOut();
}
