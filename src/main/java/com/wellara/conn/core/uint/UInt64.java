/*
 * Wraps a 64-bit id whose text form reads it as unsigned.
 */
package com.wellara.conn.core.uint;

/** An unsigned 64-bit id (uid, session id). */
public final class UInt64 {

    private final long value;

    private UInt64(long value) {
        this.value = value;
    }

    public static UInt64 of(long value) {
        return new UInt64(value);
    }

    public long longValue() {
        return value;
    }

    @Override
    public String toString() {
        // Negative longs print unsigned: -1 prints as 18446744073709551615.
        return Long.toUnsignedString(value);
    }
}
