package com.quavatro.meelivevideo;

/** The engine library's log, written to Android's log. */
public final class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
