package com.wellara.conn.core.connection;

/** Where a connection goes: host and port. */
public class ConnectionInfo {

    public final String host;
    public final int port;

    public ConnectionInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
