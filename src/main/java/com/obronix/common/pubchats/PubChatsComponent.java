package com.obronix.common.pubchats;

import android.app.Application;
import android.content.Context;

import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;
import com.obronix.common.pubchats.api.PubChatsService;
import com.obronix.common.pubchats.service.PubChatsServiceImpl;

/**
 * 公屏组件，提供以cr.pub,c.ch为主的消息中心及公屏涉及的一切。
 */
public class PubChatsComponent implements e.b.a.a.b_2 {
    @Override
    public void beforeAppCreate(Application application) {
        // The global context is set before PubChatsServiceImpl is constructed and registered.
        NvwaGlobalContext.setAppContext(application);
        PubChatsServiceImpl pubChatsService = new PubChatsServiceImpl();
        // Unlike PickleComponent, the service is built eagerly here, and the provider always
        // returns this one instance.
        com.wellara.core.framework.b_2.d().a(PubChatsService.class, new PubChatsServiceProvider(pubChatsService));
    }

    @Override
    public void a() {
        e.b.a.a.a_2.d(this);
    }

    @Override
    public void afterAppCreate(Application application) {
        e.b.a.a.a_2.a(this, application);
    }

    @Override
    public void attachBaseContext(Context context) {
        e.b.a.a.a_2.a(this, context);
    }

    @Override
    public void b() {
        e.b.a.a.a_2.c(this);
    }

    @Override
    public void c() {
        e.b.a.a.a_2.b(this);
    }

    @Override
    public short getPriority() {
        return 1400;
    }
}
