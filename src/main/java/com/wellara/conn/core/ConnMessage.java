package com.wellara.conn.core;

import com.wellara.conn.core.codec.Packet;

import org.json.JSONObject;

/** A frame read from the connection, as handed to the state observers. */
public class ConnMessage extends ChannelMessage {

    public ConnMessage(Packet.Header header, JSONObject body) {
        super(header, body);
    }
}
