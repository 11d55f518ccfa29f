/*
 * Writes debug, info and error lines to Android's log under one fixed tag.
 */
package com.wellara.core.network.utils;

import android.util.Log;

/**
 * Log lines of IKNetworkManager, under one tag.
 */
public final class NetworkLogger {

    private static final String TAG = "IKNetworkManager";

    private NetworkLogger() {
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
