package com.obronix.common.newconnection.api;

import com.obronix.common.newconnection.api.listener.ConnMsgListener;

/** Where a connection data source registers to receive the connection's message items. */
public interface ConnectionInterface {

    void registerConnection(ConnMsgListener connMsgListener);
}
