package com.wellara.conn.core.codec;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** Reads a frame's body as JSON; an empty body is an empty object. */
public final class PacketParser {

    /** A frame whose body is not a JSON object; the frame is dropped, the connection stays. */
    public static class ParseFailEvent extends PacketDecoder.ParseFailEvent {
        public ParseFailEvent(Packet.Header header, Throwable cause) {
            super(header, cause);
        }
    }

    private PacketParser() {
    }

    public static JSONObject parse(Packet packet) throws JSONException {
        if (packet.body.length == 0) {
            return new JSONObject();
        }
        return new JSONObject(new String(packet.body, StandardCharsets.UTF_8));
    }
}
