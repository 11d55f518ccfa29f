package com.wellara.conn.core.handler.heartbeat;

/** A heartbeat answered: info is JSON text with the round trip ("rtt", ms) and the server's reply. */
public class HeartbeatEvent {

    public final String info;

    public HeartbeatEvent(String info) {
        this.info = info;
    }
}
