/*
 * As an app component, before the app is created it reads the service table from assets and then
 * registers the lookup service, failing startup if the table cannot be read.
 */
package com.obronix.common.serviceinfo;

import android.app.Application;

import com.wellara.core.framework.CoreFramework;
import com.obronix.common.serviceinfo.api.ServiceInfoService;
import com.obronix.common.serviceinfo.impl.ServiceInfoServiceImpl;

import java.io.IOException;

import app.component.lifecycle.api.AppComponent;
import component.framework.core.service.ImplProvider;

/**
 * Loads the service table and registers {@link ServiceInfoService}.
 */
public class ServiceInfoComponent implements AppComponent {
    @Override
    public void beforeAppCreate(Application application) {
        try {
            ServiceInfoStorage.load(application);
        } catch (IOException e) {
            // The exception is rethrown unchecked because beforeAppCreate declares no IOException,
            // so startup stops rather than going on without addresses.
            throw new IllegalStateException(e);
        }
        CoreFramework.getInstance().registerService(ServiceInfoService.class, ImplProvider.of(ServiceInfoServiceImpl::new));
    }

    @Override
    public short getPriority() {
        return 1850;
    }
}
