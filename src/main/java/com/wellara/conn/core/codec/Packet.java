/*
 * Builds frames and encodes them to bytes. Header masks each field to its unsigned width. The
 * three-argument constructor fills in VERSION, response code 0 and the body's length. encode
 * writes the 14 header bytes and then the body.
 */
package com.wellara.conn.core.codec;

import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One frame of the long connection: a 14-byte big-endian header (version u16, cmd u16, seq u32,
 * responseCode u16, bodyLength u32) followed by bodyLength bytes of UTF-8 JSON.
 */
public class Packet {

    public static final int VERSION = 1;
    /**
     * 1 << 20 is 1,048,576 bytes; PacketDecoder rejects any header whose body length is greater.
     */
    public static final int MAX_BODY_LENGTH = 1 << 20;

    public static class Header {
        public final UInt16 version;
        public final UInt16 cmd;
        public final UInt32 seq;
        public final UInt16 responseCode;
        public final UInt32 bodyLength;

        /**
         * Values too wide for a field wrap instead of failing: a cmd of 65537 is stored as 1.
         */
        public Header(int version, int cmd, long seq, int responseCode, long bodyLength) {
            this.version = UInt16.of(version);
            this.cmd = UInt16.of(cmd);
            this.seq = UInt32.of(seq);
            this.responseCode = UInt16.of(responseCode);
            this.bodyLength = UInt32.of(bodyLength);
        }

        @Override
        public String toString() {
            return "version=" + version + " cmd=" + cmd + " seq=" + seq + " responseCode=" + responseCode
                    + " bodyLength=" + bodyLength;
        }
    }

    public final Header header;
    public final byte[] body;

    public Packet(Header header, byte[] body) {
        this.header = header;
        this.body = body;
    }

    public Packet(int cmd, long seq, byte[] body) {
        this(new Header(VERSION, cmd, seq, 0, body.length), body);
    }

    public byte[] encode() throws IOException {
        // 14 is 2 + 2 + 4 + 2 + 4 header bytes, so the buffer starts at the exact frame size and
        // never grows.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(14 + body.length);
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(header.version.intValue());
        out.writeShort(header.cmd.intValue());
        // intValue narrows the unsigned seq back to an int, and writeInt writes the same four
        // bytes, so 4294967295 goes out as ff ff ff ff.
        out.writeInt(header.seq.intValue());
        out.writeShort(header.responseCode.intValue());
        // The length written is that of the actual body, not header.bodyLength, so a Header built
        // with another length does not change the frame.
        out.writeInt(body.length);
        out.write(body);
        return bytes.toByteArray();
    }
}
