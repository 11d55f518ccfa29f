package com.wellara.conn.core.uint;

/** An unsigned 32-bit value of the packet header (sequence number, body length). */
public final class UInt32 {

    private final long value;

    private UInt32(long value) {
        this.value = value & 0xffffffffL;
    }

    public static UInt32 of(long value) {
        return new UInt32(value);
    }

    public long longValue() {
        return value;
    }

    public int intValue() {
        return (int) value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
