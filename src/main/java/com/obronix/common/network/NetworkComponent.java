/*
 * Puts the network service in place before the application's own creation continues: the
 * implementation is registered with CoreFramework, then looked up again and initialised with the
 * application.
 */
package com.obronix.common.network;

import android.app.Application;

import com.obronix.common.network.api.NvwaNetworkService;
import com.obronix.common.network.impl.NetworkServiceImpl;
import com.wellara.core.framework.CoreFramework;

import app.component.lifecycle.api.AppComponent;
import component.framework.core.service.ImplProvider;

/**
 * Registers NvwaNetworkService and readies the HTTP stacks with the application.
 */
public class NetworkComponent implements AppComponent {

    @Override
    public void beforeAppCreate(Application application) {
        // Registration has to come before the lookup on the next line, since init is called on
        // whatever that lookup returns.
        CoreFramework.getInstance().registerService(NvwaNetworkService.class, ImplProvider.of(NetworkServiceImpl::new));
        CoreFramework.getInstance().getService(NvwaNetworkService.class).init(application);
    }

    @Override
    public short getPriority() {
        return 1840;
    }
}
