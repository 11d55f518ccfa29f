package com.wellara.conn.core.protocol;

/**
 * The commands of the packet header. Each request the client sends is answered by one packet with
 * the same command and sequence number; PUSH packets come from the server unasked.
 */
public final class MsgTypes {

    public static final int HANDSHAKE = 1;
    public static final int LOGIN = 2;
    public static final int HEARTBEAT = 3;
    public static final int SUBSCRIBE = 4;
    public static final int UNSUBSCRIBE = 5;
    public static final int SYNC_HISTORY = 6;
    /** A business message (JSON body) answered by the server's reply. */
    public static final int JSON_MSG = 7;
    public static final int PUSH = 8;

    private MsgTypes() {
    }
}
