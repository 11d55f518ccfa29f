/*
 * Holds the application Context in a static volatile field for IM code that has no Context of its
 * own; it reads null until setAppContext runs.
 */
package com.obronix.common.newimcomponent;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * IM 组件的上下文
 */
public class ImAppContext {

    @SuppressLint("StaticFieldLeak")
    private static volatile Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context appContext) {
        ImAppContext.appContext = appContext;
    }
}
