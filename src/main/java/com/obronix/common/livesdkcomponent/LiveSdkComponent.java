/*
 * Runs the parent startup step and stores the Application as the global context. It then registers
 * factories so that later registry lookups of the two service interfaces yield their
 * implementations.
 */
package com.obronix.common.livesdkcomponent;

import android.app.Application;

import com.wellara.core.framework.CoreFramework;
import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;
import com.obronix.common.core.framework.NvwaSdkComponent;
import com.obronix.common.linkmic.LinkMicSdkServiceImpl;
import com.obronix.common.linkmic.api.LinkMicSdkService;
import com.obronix.common.livesdkcomponent.api.LiveSdkService;
import com.obronix.common.livesdkcomponent.impl.LiveSdkServiceImpl;

import component.framework.core.service.ImplProvider;

/**
 * Startup component that makes LiveSdkService and LinkMicSdkService available through the
 * registry before the application is created.
 */
public class LiveSdkComponent extends NvwaSdkComponent {

    @Override
    public void beforeAppCreate(Application application) {
        super.beforeAppCreate(application);
        NvwaGlobalContext.setAppContext(application);
        // Each provider wraps a supplier that builds a new implementation; the lambda here and the
        // method reference below are equivalent forms.
        CoreFramework.getInstance().registerService(LiveSdkService.class, ImplProvider.of(() -> new LiveSdkServiceImpl()));
        CoreFramework.getInstance().registerService(LinkMicSdkService.class, ImplProvider.of(LinkMicSdkServiceImpl::new));
    }

    @Override
    public short getPriority() {
        // The priority is a short, so it must stay within -32768 to 32767; 1200 fits.
        return 1200;
    }
}
