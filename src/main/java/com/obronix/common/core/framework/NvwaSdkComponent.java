package com.obronix.common.core.framework;

import android.app.Application;

import app.component.lifecycle.api.AppComponent;

/**
 * Base of the SDK components: every hook but {@link #getPriority()} has an empty default.
 */
public abstract class NvwaSdkComponent implements AppComponent {

    @Override
    public void beforeAppCreate(Application application) {
    }
}
