package com.obronix.common.core.third;

import com.obronix.common.newconnection.api.NewConnectionService;
import com.wellara.core.framework.CoreFramework;

/** Hands out the process's long connection: the NewConnectionService that its component registers. */
public class ThirdLibFactory {

    private static final ThirdLibFactory INSTANCE = new ThirdLibFactory();

    private ThirdLibFactory() {
    }

    public static ThirdLibFactory getInstance() {
        return INSTANCE;
    }

    public ConnectionInterface getConnectionInterface() {
        return (ConnectionInterface) CoreFramework.getInstance().getService(NewConnectionService.class);
    }
}
