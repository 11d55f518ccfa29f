package com.obronix.common.nvwa_im.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the platform's main thread, where Flutter channel calls must be made.
 */
public class ThreadUtil {

    /** Runs at once on the main thread, else posts it there. */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
