package com.obronix.common.pickle;

import android.app.Application;
import android.content.Context;

import com.obronix.common.pickle.api.PickleService;
import com.obronix.common.pickle.impl.PickleServiceImpl;

/**
 * 提供Pickle存储能力，可以通过{@link PickleService}访问。
 *
 */
public class PickleComponent implements e.b.a.a.b_2 {
    @Override
    public void beforeAppCreate(Application application) {
        // PickleService is bound to a supplier that builds PickleServiceImpl, which keeps no
        // state; every call goes to the static PickleStorage methods.
        com.wellara.core.framework.b_2.d().a(PickleService.class, e.b.a.b.a_2.a(() -> new PickleServiceImpl()));
        // getStorageDir and getPickleDir dereference this context, so it has to be stored before
        // either of them runs.
        PickleContextHolder.setContext(application);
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
        return 1900;
    }

}
