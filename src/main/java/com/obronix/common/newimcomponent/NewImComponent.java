/*
 * Before the application is created, registers the IM service and the Flutter IM service with
 * CoreFramework, each wrapped in a provider that holds one new instance. It then stores the
 * application as the IM context. The two registrations are separate objects, even though
 * ImFlutterServiceImpl extends NvwaImServiceImpl. getPriority reports 1600 to the component
 * framework.
 */
package com.obronix.common.newimcomponent;

import android.app.Application;

import com.wellara.core.framework.CoreFramework;
import com.obronix.common.core.framework.NvwaSdkComponent;
import com.obronix.common.newimcomponent.api.NvwaImService;
import com.obronix.common.newimcomponent.api.flutter.ImFlutterServiceImpl;
import com.obronix.common.newimcomponent.api.flutter.NvwaImFlutterService;
import com.obronix.common.newimcomponent.impl.NvwaImServiceImpl;


public class NewImComponent extends NvwaSdkComponent {

    @Override
    public void beforeAppCreate(Application application) {
        super.beforeAppCreate(application);
        initImService();
        initImFlutterService();
        ImAppContext.setAppContext(application);
    }

    @Override
    public short getPriority() {
        return 1600;
    }

    private void initImService() {
        NvwaImServiceImpl serviceImpl = new NvwaImServiceImpl();
        // 服务注入
        CoreFramework.getInstance().registerService(NvwaImService.class, new ImServiceProvider(serviceImpl));
    }

    private void initImFlutterService() {
        ImFlutterServiceImpl serviceImpl = new ImFlutterServiceImpl();
        // 服务注入
        CoreFramework.getInstance().registerService(NvwaImFlutterService.class, new FlutterServiceProvider(serviceImpl));
    }
}
