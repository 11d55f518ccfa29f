/*
 * Keeps one process-wide Context in a volatile static field. UserComponent stores the Application
 * here in beforeAppCreate, and getContext returns null until then.
 */
package com.obronix.common.user;

import android.annotation.SuppressLint;
import android.content.Context;

public class ContextHolder {
    @SuppressLint("StaticFieldLeak")
    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ContextHolder.context = context;
    }
}
