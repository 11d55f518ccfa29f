/*
 * Static forms of the AppComponent default hooks, each with an empty body, so a component that
 * forwards a hook here behaves exactly as if it had kept the interface default.
 */
package app.component.lifecycle.api;

import android.app.Application;
import android.content.Context;

/**
 * The default bodies of the {@link AppComponent} hooks, for components that forward to them.
 */
public final class AppComponentDefaults {

    /**
     * Only static methods are offered, so no instance is ever made.
     */
    private AppComponentDefaults() {
    }

    public static void attachBaseContext(AppComponent component, Context base) {
    }

    public static void afterAppCreate(AppComponent component, Application application) {
    }

    public static void onAppReady(AppComponent component) {
    }

    public static void onTerminate(AppComponent component) {
    }

    public static void onLowMemory(AppComponent component) {
    }

    public static void onTrimMemory(AppComponent component) {
    }

    public static void onBackground(AppComponent component) {
    }
}
