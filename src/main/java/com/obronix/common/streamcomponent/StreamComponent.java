package com.obronix.common.streamcomponent;

import android.app.Application;
import android.content.Context;

import com.wellara.core.framework.ServiceRegistry;
import com.obronix.common.streamcomponent.api.LiveStreamService;
import com.obronix.common.streamcomponent.impl.LiveStreamServiceImpl;

import core.component.app.lifecycle.AppLifecycle;
import core.component.app.lifecycle.AppLifecycleDefaults;
import core.component.app.service.ServiceProviders;

/**
 * Lifecycle hook for the stream module. Only beforeAppCreate does real work; every other callback
 * defers to AppLifecycleDefaults.
 */
public class StreamComponent implements AppLifecycle {
    @Override
    public void onTerminate() {
        AppLifecycleDefaults.onTerminate(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        AppLifecycleDefaults.attachBaseContext(this, base);
    }

    @Override
    public void afterAppCreate(Application application) {
        AppLifecycleDefaults.afterAppCreate(this, application);
    }

    @Override
    public void beforeAppCreate(Application application) {
        LiveStreamServiceImpl liveStreamService = new LiveStreamServiceImpl();
        // Registration runs before Application.onCreate, so LiveStreamService can be looked up as
        // soon as the app is created. One implementation instance serves every lookup.
        ServiceRegistry.getInstance().register(LiveStreamService.class, ServiceProviders.of(new LiveStreamProvider(liveStreamService)));
    }
    @Override
    public void onAppReady() {
        AppLifecycleDefaults.onAppReady(this);
    }

    @Override
    public void onLowMemory() {
        AppLifecycleDefaults.onLowMemory(this);
    }

    @Override
    public short getPriority() {
        // Ordering value among lifecycle components; it is read by the lifecycle framework, not by
        // this class.
        return 1400;
    }
}
