/*
 * Reads the PACKAGE_ENV manifest meta-data at startup and registers a service built from it with
 * the core framework.
 */
package com.obronix.common.channelconfig;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.wellara.core.framework.CoreFramework;
import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.channelconfig.impl.ChannelConfigServiceImpl;

import app.component.lifecycle.api.AppComponent;
import component.framework.core.service.ImplProvider;

/**
 * Registers {@link ChannelConfigService}, with the package environment of the manifest's
 * meta-data PACKAGE_ENV (0 when absent).
 */
public class ChannelConfigComponent implements AppComponent {
    @Override
    public void beforeAppCreate(Application application) {
        int packageEnv = 0;
        try {
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // getInt returns the default 0 when the key is missing or holds a non-integer
                // value.
                packageEnv = info.metaData.getInt("PACKAGE_ENV", 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to find the app's own package aborts beforeAppCreate with an unchecked
            // exception rather than continuing with 0.
            throw new IllegalStateException(e);
        }
        ChannelConfigService service = new ChannelConfigServiceImpl(packageEnv);
        // The lambda captures one instance, so every lookup through the provider yields the same
        // service.
        CoreFramework.getInstance().registerService(ChannelConfigService.class, ImplProvider.of(() -> service));
    }

    @Override
    public short getPriority() {
        // Components run highest priority first, so this one runs ahead of any with a lower value.
        return 1850;
    }
}
