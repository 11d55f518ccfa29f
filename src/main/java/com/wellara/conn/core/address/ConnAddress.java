package com.wellara.conn.core.address;

import com.wellara.conn.core.connection.ConnectionInfo;

/** A server address from the connection config. */
public class ConnAddress extends ConnectionInfo {

    public ConnAddress(String host, int port) {
        super(host, port);
    }
}
