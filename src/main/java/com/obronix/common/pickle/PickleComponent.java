/*
 * Registers the pickle storage service with the core framework and stores the application context
 * before the app is created, while every other lifecycle callback forwards to
 * AppComponentDefaults. PickleStorage later reads this stored context to build storage paths, so
 * beforeAppCreate must run before any pickle directory is resolved.
 */
package com.obronix.common.pickle;

import android.app.Application;
import android.content.Context;

import app.component.lifecycle.api.AppComponent;
import app.component.lifecycle.api.AppComponentDefaults;
import component.framework.core.service.ImplProvider;

import com.obronix.common.pickle.api.PickleService;
import com.obronix.common.pickle.impl.PickleServiceImpl;

/**
 * 提供Pickle存储能力，可以通过{@link PickleService}访问。
 *
 */
public class PickleComponent implements AppComponent {
    @Override
    public void beforeAppCreate(Application application) {
        // The supplier lambda creates a PickleServiceImpl, which holds no state of its own and
        // only forwards to static PickleStorage methods.
        com.wellara.core.framework.CoreFramework.getInstance().registerService(PickleService.class, ImplProvider.of(() -> new PickleServiceImpl()));
        PickleContextHolder.setContext(application);
    }

    @Override
    public void onTerminate() {
        AppComponentDefaults.onTerminate(this);
    }

    @Override
    public void afterAppCreate(Application application) {
        AppComponentDefaults.afterAppCreate(this, application);
    }

    @Override
    public void attachBaseContext(Context context) {
        AppComponentDefaults.attachBaseContext(this, context);
    }

    @Override
    public void onLowMemory() {
        AppComponentDefaults.onLowMemory(this);
    }

    @Override
    public void onTrimMemory() {
        AppComponentDefaults.onTrimMemory(this);
    }

    @Override
    public short getPriority() {
        return 1900;
    }

}
