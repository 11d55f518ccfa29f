/*
 * Sets up process-wide state before any activity runs. CoreFramework is initialised from
 * "config.json" when it reports that it should be for this context. onCreate then creates one
 * FlutterEngine, caches it under "cache_engine" for MainActivity, registers the pending-push
 * listener and starts Bugly. It also logs each activity lifecycle event under the
 * "MainApplication" tag, with the activity's simple class name.
 */
package com.bralevex.xiangqian;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.wellara.core.framework.CoreFramework;
import com.wellara.inke_push.PendingPushManager;

import io.flutter.app.FlutterApplication;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class MainApplication extends FlutterApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so when shouldInit allows it, the framework is
        // initialised before the engine and the push listener are created.
        if(CoreFramework.getInstance().shouldInit(base)) {
            CoreFramework.getInstance().init(this, "config.json");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The engine is created once per process here, and MainActivity looks it up by the same
        // key and does not destroy it, so the Flutter state outlives the activity.
        FlutterEngine flutterEngine = new FlutterEngine(this);
        FlutterEngineCache.getInstance().put("cache_engine", flutterEngine);
        PendingPushManager.getInstance().registerPushListener2();

        //初始化bugly
        BuglyInitializer.init();

        // These callbacks only write debug logs; they keep no state and change no behaviour.
        this.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        Log.d("MainApplication",
                                "on activity create :" + activity.getClass().getSimpleName());
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        Log.d("MainApplication",
                                "on activity started :" + activity.getClass().getSimpleName());
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        Log.d("MainApplication",
                                "on activity resumed :" + activity.getClass().getSimpleName());
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        Log.d("MainApplication",
                                "on activity paused :" + activity.getClass().getSimpleName());
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        Log.d("MainApplication",
                                "on activity stopped :" + activity.getClass().getSimpleName());
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                        Log.d("MainApplication",
                                "on activity saveInstanceState :" + activity.getClass().getSimpleName());
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        Log.d("MainApplication",
                                "on activity destroyed :" + activity.getClass().getSimpleName());
                    }
                });
    }
}
