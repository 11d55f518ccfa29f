/*
 * Tells whether the caller runs on the main thread, and queues work onto that thread through one
 * shared main-looper Handler.
 */
package com.obronix.common.stream.stream_plugin.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnUiThread(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs later rather than inline.
        MAIN.post(runnable);
    }
}
