/*
 * Holds one process-wide Context in a static volatile field, which PickleComponent sets and
 * PickleStorage reads; getContext returns null until setContext has run.
 */
package com.obronix.common.pickle;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * pickle context 缓存
 */
public class PickleContextHolder {

    @SuppressLint("StaticFieldLeak")
    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        PickleContextHolder.context = context;
    }
}
