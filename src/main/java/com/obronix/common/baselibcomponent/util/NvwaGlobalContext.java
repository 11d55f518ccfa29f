package com.obronix.common.baselibcomponent.util;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Holds the application context for code that has none at hand; BaseLibComponent sets it first.
 */
public class NvwaGlobalContext {

    @SuppressLint("StaticFieldLeak")
    private static volatile Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
