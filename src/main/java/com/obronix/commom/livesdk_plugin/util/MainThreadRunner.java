package com.obronix.commom.livesdk_plugin.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread, where channel replies and calls to Dart have to be made.
 */
public class MainThreadRunner {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
