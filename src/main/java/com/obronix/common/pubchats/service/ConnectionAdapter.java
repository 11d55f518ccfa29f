/*
 * Connection interface that passes each listener registration straight to ChatMsgCenterManager as
 * a message observer, without the type filtering or pacing that DelayedMessageHandler adds.
 */
package com.obronix.common.pubchats.service;

import com.obronix.common.newconnection.api.ConnectionInterface;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;
import com.obronix.common.pubchats.msgcenter.ChatMsgCenterManager;

public class ConnectionAdapter implements ConnectionInterface {

    @Override
    public void registerConnection(ConnMsgListener connMsgListener) {
        ChatMsgCenterManager.getInstance().registerMsgObserver(connMsgListener);
    }

}
