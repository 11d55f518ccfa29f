/*
 * Fans out messages from the underlying connection interface to locally registered listeners.
 * Registering a listener also hooks the single ForwardingListener into ConnImplManager's
 * interface. That listener calls dispatchMessage virtually, so subclasses such as
 * DelayedMessageHandler can intercept every message.
 */
package com.obronix.common.pubchats.service;

import com.obronix.common.newconnection.api.ConnImplManager;
import com.obronix.common.newconnection.api.ConnectionInterface;
import com.obronix.common.newconnection.api.entity.MsgItemResEntity;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;

import java.util.ArrayList;

public class MessageDispatcher implements ConnectionInterface {

    protected ArrayList<ConnMsgListener> listeners = new ArrayList<>();

    private ForwardingListener connListener = new ForwardingListener();

    protected void dispatchMessage(String type, MsgItemResEntity msgItemResEntity) {
        for (ConnMsgListener listener : listeners) {
            // Listeners receive an empty type string; the type argument is not passed on.
            listener.onHandleMessage("", msgItemResEntity);
        }
    }

    @Override
    public void registerConnection(ConnMsgListener connMsgListener) {
        listeners.add(connMsgListener);
        // The same connListener instance is passed on every call, whatever listener was added.
        ConnImplManager.getInstance().getConnectionInterface().registerConnection(connListener);
    }

    public class ForwardingListener implements ConnMsgListener {

        @Override
        public void onHandleMessage(String type, MsgItemResEntity msgItemResEntity) {
            dispatchMessage(type, msgItemResEntity);
        }
    }
}
