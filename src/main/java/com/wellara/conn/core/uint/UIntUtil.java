/*
 * Turns a long into a UInt64, with its bits unchanged.
 */
package com.wellara.conn.core.uint;

public final class UIntUtil {

    private UIntUtil() {
    }

    public static UInt64 fromLong(long value) {
        return UInt64.of(value);
    }
}
