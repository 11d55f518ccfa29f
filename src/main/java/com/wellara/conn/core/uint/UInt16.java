/*
 * Holds one header field as an unsigned 16-bit int.
 */
package com.wellara.conn.core.uint;

/** An unsigned 16-bit value of the packet header (0..65535). */
public final class UInt16 {

    private final int value;

    private UInt16(int value) {
        // Masking keeps only the low 16 bits: -1 becomes 65535, and 65536 becomes 0.
        this.value = value & 0xffff;
    }

    public static UInt16 of(int value) {
        return new UInt16(value);
    }

    public int intValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
