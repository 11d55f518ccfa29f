package com.wellara.conn.core.codec;

import java.io.DataInputStream;
import java.io.IOException;

/** Reads frames from the socket's stream. */
public final class PacketDecoder {

    /** A frame that could not be read or parsed: its header and why. */
    public static class ParseFailEvent {
        public final Packet.Header header;
        public final Throwable cause;

        public ParseFailEvent(Packet.Header header, Throwable cause) {
            this.header = header;
            this.cause = cause;
        }
    }

    /** A header that the stream cannot be read past (another version, a body too long). */
    public static class DecodeException extends IOException {
        public final ParseFailEvent event;

        DecodeException(Packet.Header header, String message) {
            super(message);
            this.event = new ParseFailEvent(header, this);
        }
    }

    private PacketDecoder() {
    }

    /** Blocks until one whole frame is read; EOFException when the peer closed the stream. */
    public static Packet decode(DataInputStream in) throws IOException {
        int version = in.readUnsignedShort();
        int cmd = in.readUnsignedShort();
        long seq = in.readInt() & 0xffffffffL;
        int responseCode = in.readUnsignedShort();
        long bodyLength = in.readInt() & 0xffffffffL;
        Packet.Header header = new Packet.Header(version, cmd, seq, responseCode, bodyLength);
        if (version != Packet.VERSION) {
            throw new DecodeException(header, "unknown packet version " + version);
        }
        if (bodyLength > Packet.MAX_BODY_LENGTH) {
            throw new DecodeException(header, "packet body too long: " + bodyLength);
        }
        byte[] body = new byte[(int) bodyLength];
        in.readFully(body);
        return new Packet(header, body);
    }
}
