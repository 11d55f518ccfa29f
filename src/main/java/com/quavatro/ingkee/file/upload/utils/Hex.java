/*
 * Turns each byte into two lower-case hex digits, high half first.
 */
package com.quavatro.ingkee.file.upload.utils;

/**
 * Lower-case hexadecimal text of bytes.
 */
final class Hex {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private Hex() {
    }

    static String encodeHexString(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign bits that a negative byte brings: 0xA5 (-91) >> 4 is -6, and
            // -6 & 0x0f is 10, giving 'a'.
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }
}
