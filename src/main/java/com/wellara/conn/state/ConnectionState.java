package com.wellara.conn.state;

/** Where the client is: connected means logged in, ready for messages. */
public enum ConnectionState {
    IDLE, CONNECTING, HANDSHAKING, LOGGING_IN, CONNECTED, STOPPED;

    public boolean isConnected() {
        return this == CONNECTED;
    }
}
