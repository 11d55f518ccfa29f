package com.quavatro.ingkee.base.utils.codec;

import android.util.Base64;

/**
 * Bytes as text for requests: Base64 on one line.
 */
public class EncodeUtils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
