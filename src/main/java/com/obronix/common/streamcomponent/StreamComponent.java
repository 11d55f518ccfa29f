/*
 * Connects the stream module to the app lifecycle. Before the Application is created, it builds
 * one LiveStreamServiceImpl and registers it with CoreFramework under the LiveStreamService
 * interface, wrapped in a LiveStreamProvider.
 */
package com.obronix.common.streamcomponent;

import android.app.Application;
import android.content.Context;

import com.wellara.core.framework.CoreFramework;
import com.obronix.common.streamcomponent.api.LiveStreamService;
import com.obronix.common.streamcomponent.impl.LiveStreamServiceImpl;

import app.component.lifecycle.api.AppComponent;
import app.component.lifecycle.api.AppComponentDefaults;

/**
 * Lifecycle hook for the stream module. Only beforeAppCreate does real work; every other callback
 * defers to AppComponentDefaults.
 */
public class StreamComponent implements AppComponent {
    @Override
    public void onTerminate() {
        AppComponentDefaults.onTerminate(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        AppComponentDefaults.attachBaseContext(this, base);
    }

    @Override
    public void afterAppCreate(Application application) {
        AppComponentDefaults.afterAppCreate(this, application);
    }

    @Override
    public void beforeAppCreate(Application application) {
        LiveStreamServiceImpl liveStreamService = new LiveStreamServiceImpl();
        // Each call builds a new implementation, and getImpl returns that one instance on every
        // call after registration.
        CoreFramework.getInstance().registerService(LiveStreamService.class, new LiveStreamProvider(liveStreamService));
    }
    @Override
    public void onAppReady() {
        AppComponentDefaults.onAppReady(this);
    }

    @Override
    public void onLowMemory() {
        AppComponentDefaults.onLowMemory(this);
    }

    @Override
    public short getPriority() {
        // A constant value returned on every call; nothing in this class reads it.
        return 1400;
    }
}
