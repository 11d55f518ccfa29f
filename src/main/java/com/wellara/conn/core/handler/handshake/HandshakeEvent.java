package com.wellara.conn.core.handler.handshake;

/** The handshake's outcome, its time in ms and, on failure, why. */
public class HandshakeEvent {

    public final boolean success;
    public final long cost;
    public final Throwable cause;

    public HandshakeEvent(boolean success, long cost, Throwable cause) {
        this.success = success;
        this.cost = cost;
        this.cause = cause;
    }
}
