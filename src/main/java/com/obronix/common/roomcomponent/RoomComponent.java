/*
 * Sets up the room module at app start. beforeAppCreate stores the Application in
 * NvwaGlobalContext, then builds one RoomServiceImpl and one RoomManagementImpl. It registers each
 * with CoreFramework under its API interface, wrapped in a provider. getPriority reports a fixed
 * 1500.
 */
package com.obronix.common.roomcomponent;

import android.app.Application;

import com.wellara.core.framework.CoreFramework;
import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;
import com.obronix.common.roomcomponent.api.RoomManagementService;
import com.obronix.common.roomcomponent.api.RoomService;
import com.obronix.common.roomcomponent.service.RoomManagementImpl;
import com.obronix.common.roomcomponent.service.RoomServiceImpl;

import app.component.lifecycle.api.AppComponent;

public class RoomComponent implements AppComponent {

    @Override
    public void beforeAppCreate(Application application) {
        NvwaGlobalContext.setAppContext(application);
        RoomServiceImpl roomServiceImpl = new RoomServiceImpl();
        // Each provider returns the same instance it wraps, so every lookup of this service gets
        // this one object.
        CoreFramework.getInstance().registerService(RoomService.class, new RoomServiceProvider(roomServiceImpl));

        RoomManagementImpl managementImpl = new RoomManagementImpl();
        CoreFramework.getInstance().registerService(RoomManagementService.class, new RoomManagementServiceProvider(managementImpl));
    }

    @Override
    public short getPriority() {
        return 1500;
    }
}
