/*
 * Before the app is created, stores the application as the global context and registers one
 * PubChatsServiceImpl with the core framework under PubChatsService. The remaining lifecycle
 * callbacks forward to AppComponentDefaults. PubChatsServiceProvider wraps the instance built here
 * rather than a supplier, so every lookup returns that same object.
 */
package com.obronix.common.pubchats;

import android.app.Application;
import android.content.Context;

import app.component.lifecycle.api.AppComponent;
import app.component.lifecycle.api.AppComponentDefaults;

import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;
import com.obronix.common.pubchats.api.PubChatsService;
import com.obronix.common.pubchats.service.PubChatsServiceImpl;

/**
 * 公屏组件，提供以cr.pub,c.ch为主的消息中心及公屏涉及的一切。
 */
public class PubChatsComponent implements AppComponent {
    @Override
    public void beforeAppCreate(Application application) {
        NvwaGlobalContext.setAppContext(application);
        PubChatsServiceImpl pubChatsService = new PubChatsServiceImpl();
        // The impl is created eagerly during beforeAppCreate rather than on its first lookup.
        com.wellara.core.framework.CoreFramework.getInstance().registerService(PubChatsService.class, new PubChatsServiceProvider(pubChatsService));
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
        // Priority 1400 differs from the pickle component's 1900; the framework's comparison of
        // these values decides the order between the two components.
        return 1400;
    }
}
