package com.obronix.common.newconnection.api;

import org.json.JSONObject;

import java.util.Observable;
import java.util.Observer;

/** Adapts java.util.Observer to connection messages; any argument but a ConnMessage is ignored. */
public abstract class BaseMsgObserver implements Observer {

    public abstract void onMessage(String event, JSONObject message);

    @Override
    public final void update(Observable observable, Object arg) {
        if (arg instanceof ConnMessage) {
            ConnMessage message = (ConnMessage) arg;
            onMessage(message.event, message.data);
        }
    }
}
