package com.wellara.conn.core;

import com.wellara.conn.core.address.ConnAddress;
import com.wellara.conn.core.connection.ConnectionInfo;

/**
 * A state observer that takes the connection as ConnectionInfo; it registers where a
 * ConnStateObserver does.
 */
public interface ConnectionObserver extends ConnStateObserver {

    void onConnectSuccess(ConnectionInfo connection, long cost);

    void onConnectCanceled(ConnectionInfo connection, long cost);

    @Override
    default void onConnectSuccess(ConnAddress address, long cost) {
        onConnectSuccess((ConnectionInfo) address, cost);
    }

    @Override
    default void onConnectCanceled(ConnAddress address, long cost) {
        onConnectCanceled((ConnectionInfo) address, cost);
    }
}
