/*
 * Application lifecycle component that registers a connection service with the core framework
 * before the app is created. Its other lifecycle callbacks pass through to AppComponentDefaults,
 * and attachBaseContext does nothing.
 */
package com.obronix.common.newconnection;

import android.app.Application;
import android.content.Context;

import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.newconnection.impl.NewConnectionServiceImpl;

import app.component.lifecycle.api.AppComponent;
import app.component.lifecycle.api.AppComponentDefaults;
import component.framework.core.service.ImplProvider;

public class NewConnectionComponent implements AppComponent {
    @Override
    public short getPriority() {
        return 1700;
    }

    @Override
    public void beforeAppCreate(Application app) {
        // One instance is built here and captured by the provider, so every lookup of
        // NewConnectionService returns this same object rather than a new one.
        final NewConnectionService service = new NewConnectionServiceImpl();
        com.wellara.core.framework.CoreFramework.getInstance().registerService(NewConnectionService.class, new ImplProvider<NewConnectionService>() {
            @Override
            public NewConnectionService getImpl() {
                return service;
            }
        });
    }

    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public void onTerminate() {
        AppComponentDefaults.onTerminate(this);
    }

    @Override
    public void onLowMemory() {
        AppComponentDefaults.onLowMemory(this);
    }

    @Override
    public void onBackground() {
        AppComponentDefaults.onBackground(this);
    }

    @Override
    public void afterAppCreate(Application app) {
        AppComponentDefaults.afterAppCreate(this, app);
    }
}
