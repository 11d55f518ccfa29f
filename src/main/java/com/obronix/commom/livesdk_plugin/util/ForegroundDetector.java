/*
 * Tracks whether the app has a resumed activity and tells registered listeners when it enters or
 * leaves the foreground. One instance, made by register or getInstance, is added as activity
 * lifecycle callbacks, and only pause and resume do any work. A pause schedules a background check
 * 600 ms later and a resume cancels it, so switching activities, where the next resume quickly
 * follows the pause, produces no background event. Listeners sit in a copy-on-write list, so they
 * can be added or removed while a notification loop runs.
 */
package com.obronix.commom.livesdk_plugin.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundDetector implements Application.ActivityLifecycleCallbacks {

    public interface ForegroundListener {
        void onBecameForeground();
        void onBecameBackground();
    }
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * instance.
     */
    private Handler handler = new Handler();
    private Runnable pendingBackgroundTask;
    private List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();

    private boolean isForeground = false;
    private boolean isPaused = true;

    private static ForegroundDetector instance;

    @Override
    public void onActivityPaused(Activity activity) {
        isPaused = true;

        if (pendingBackgroundTask != null) {
            handler.removeCallbacks(pendingBackgroundTask);
        }
        // If activity A pauses at t=0 and B resumes at t=200, the resume removes this task before
        // it runs; with no resume by t=600 the task finds isPaused still true and reports
        // background.
        handler.postDelayed(pendingBackgroundTask = new Runnable() {
            @Override
            public void run() {
                // Reports background once per foreground period; a false isForeground means an
                // earlier task already reported it.
                if (isForeground && isPaused) {
                    isForeground = false;
                    for (ForegroundListener l : listeners) {
                        // A listener that throws is logged and does not stop the others from being
                        // told.
                        try {
                            l.onBecameBackground();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }, 600);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        isPaused = false;

        // isForeground starts false, so the first resume after startup or after a background
        // report notifies listeners, while resumes in between do not.
        boolean wasBackground = !isForeground;
        isForeground = true;

        if (pendingBackgroundTask != null) {
            handler.removeCallbacks(pendingBackgroundTask);
        }

        if (wasBackground) {
            for (ForegroundListener l : listeners) {
                try {
                    l.onBecameForeground();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    public void removeListener(ForegroundListener foregroundListener){
        this.listeners.remove(foregroundListener);
    }

    /**
     * Creates and registers on the first call only; later calls ignore their argument and return
     * the existing instance.
     */
    public static ForegroundDetector register(Application application) {
        if (instance == null) {
            instance = new ForegroundDetector();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Registers lazily through the application context, and throws when that context is not an
     * Application.
     */
    public static ForegroundDetector getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            if (appContext instanceof Application) {
                register((Application) appContext);
            } else {
                throw new IllegalStateException(
                        "Foreground is not initialised and " +
                                "cannot obtain the Application object");
            }
        }
        return instance;
    }

    public void addListener(ForegroundListener listener) {
        this.listeners.add(listener);
    }

}
