/*
 * Chooses which ConnectionInterface handles chat connection messages: a ConnectionAdapter for
 * real-time delivery, or a DelayedMessageHandler when delay is wanted. The constructor builds both
 * choices up front and keeps them, and setIsDelayChatSpeed swaps the active handler between them.
 */
package com.obronix.common.pubchats.api;

import com.obronix.common.newconnection.api.ConnectionInterface;
import com.obronix.common.pubchats.service.ConnectionAdapter;
import com.obronix.common.pubchats.service.DelayedMessageHandler;

public class InitBuilder {
    public boolean isNeedDelay;

    public ConnectionInterface connectionInterface;

    //默认 实时模式，不需要延时
    public ConnectionInterface defaultConnectionInterface;

    public ConnectionInterface delayConnectionInterface;

    public InitBuilder() {
        connectionInterface = new ConnectionAdapter();
        defaultConnectionInterface = new ConnectionAdapter();
        delayConnectionInterface = new DelayedMessageHandler();
    }

    public ConnectionInterface getConnectionInterface() {
        return connectionInterface;
    }

    /**
     * Replaces the active handler directly; a later setIsDelayChatSpeed call overwrites it again
     * with one of the prebuilt handlers.
     */
    public InitBuilder setConnectionInterface(ConnectionInterface connectionInterfaces) {
        this.connectionInterface = connectionInterfaces;
        return this;
    }

    public InitBuilder setIsDelayChatSpeed(boolean isNeedDelay) {
        this.isNeedDelay = isNeedDelay;
        if(isNeedDelay){
            connectionInterface = delayConnectionInterface;
        }else {
            connectionInterface = defaultConnectionInterface;
        }
        return this;
    }

}
