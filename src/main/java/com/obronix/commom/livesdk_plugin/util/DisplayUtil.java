/*
 * Holds one application-wide Context, set through setContext, and uses its display density to
 * convert dp to pixels, rounding to the nearest pixel.
 */
package com.obronix.commom.livesdk_plugin.util;

import android.annotation.SuppressLint;
import android.content.Context;

public class DisplayUtil {
    @SuppressLint("StaticFieldLeak")
    private static volatile Context appContext;

    public static void setContext(Context context){
        appContext = context;
    }

    public static Context getContext(){
        return appContext;
    }

    public static int dpToPx(double dp) {
        // setContext must run first; adding 0.5 before truncation rounds, so 10 dp at density 2.75
        // gives 27.5 + 0.5, which is 28.
        return (int)(dp *appContext.getResources().getDisplayMetrics().density + 0.5);
    }
}
