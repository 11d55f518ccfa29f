package com.wellara.conn.core;

import com.wellara.conn.core.codec.Packet;

import org.json.JSONObject;

/** A frame read from the channel: its header and its body as JSON. */
public class ChannelMessage {

    public final Packet.Header header;
    public final JSONObject body;

    public ChannelMessage(Packet.Header header, JSONObject body) {
        this.header = header;
        this.body = body;
    }

    @Override
    public String toString() {
        return header + " " + body;
    }
}
