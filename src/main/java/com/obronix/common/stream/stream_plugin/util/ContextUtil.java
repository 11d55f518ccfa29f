/*
 * Holds a process-wide Context and Application in static volatile fields, set through
 * setAppContext and setApplication, and derives screen density, package name and window manager
 * from the context. The getters return whatever was last set, or null before that, and the helpers
 * that dereference appContext throw NullPointerException until it is set.
 */
package com.obronix.common.stream.stream_plugin.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.view.WindowManager;

public class ContextUtil {
    @SuppressLint("StaticFieldLeak")
    private static volatile Context appContext;
    @SuppressLint("StaticFieldLeak")
    private static volatile Application application;

    /**
     * dp转px
     *
     * @param dp dp
     * @return px
     */
    public static int dip2px(double dp) {
        float density = appContext.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel by adding 0.5 before truncating, so 10 dp at density 2.75
        // gives 27.5 + 0.5, which becomes 28 px.
        return (int) (dp * density + 0.5);
    }

    /**
     * 获取应用程序内的上下文
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * get the package name
     *
     * @return string
     */
    public static String getPackageName() {
        return appContext.getPackageName();
    }

    public static WindowManager getWindowManager() {
        return (WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static void setAppContext(Context appContext) {
        ContextUtil.appContext = appContext;
    }

    public static void setApplication(Application application) {

        ContextUtil.application = application;
    }

    private ContextUtil() {

    }
}
