package com.obronix.common.baselibcomponent;

import android.app.Application;
import android.content.Context;

import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;

import app.component.lifecycle.api.AppComponent;
import app.component.lifecycle.api.AppComponentDefaults;

public class BaseLibComponent implements AppComponent {
    @Override
    public void beforeAppCreate(Application application) {
        // Fills the context holder before app creation, so code running later in startup can
        // reach the application.
        NvwaGlobalContext.setAppContext(application);
    }

    // The remaining hooks forward to the interface's default implementations.
    @Override
    public void onTerminate() {
        AppComponentDefaults.onTerminate(this);
    }

    @Override
    public void afterAppCreate(Application application) {
        AppComponentDefaults.afterAppCreate(this,application);
    }

    /**
     * Does nothing, unlike the other hooks, which forward to the defaults.
     */
    @Override
    public void attachBaseContext(Context base) {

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
        // The return type is short, so the value must stay within the short range.
        return 1800;
    }
}
