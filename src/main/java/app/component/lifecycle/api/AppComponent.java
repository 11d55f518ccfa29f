package app.component.lifecycle.api;

import android.app.Application;
import android.content.Context;

/**
 * A component listed in assets/config.json. CoreFramework creates it, orders the list by
 * {@link #getPriority()} (highest first) and runs its hooks with the application's.
 */
public interface AppComponent {

    default void attachBaseContext(Context base) {
    }

    void beforeAppCreate(Application application);

    default void afterAppCreate(Application application) {
    }

    /**
     * Runs once every component has run afterAppCreate.
     */
    default void onAppReady() {
    }

    default void onTerminate() {
    }

    default void onLowMemory() {
    }

    default void onTrimMemory() {
    }

    /**
     * Runs when the application's UI is hidden.
     */
    default void onBackground() {
    }

    short getPriority();
}
