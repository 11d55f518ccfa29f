// Stand-in for the Bugly crash-report SDK, which reports to its maker's servers: init installs
// a handler that logs uncaught exceptions (and hands them on) instead of uploading them.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {

    private static volatile String appId;

    public static synchronized void init(Context context, String appId, boolean isDebug) {
        if (context == null) {
            throw new IllegalArgumentException("bugly init: context is null");
        }
        if (Bugly.appId != null) {
            return;
        }
        Bugly.appId = appId;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            Log.e("Bugly", "crash in " + thread.getName(), error);
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }

    public static String getAppId() {
        return appId;
    }
}
