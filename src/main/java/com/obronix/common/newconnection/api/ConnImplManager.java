/*
 * Process-wide holder for one ConnectionInterface, reached through a replaceable Singleton. Each
 * AbsConnMsgCenterManager constructor installs its default here, and every later
 * setConnectionInterface replaces the earlier value. The getter returns null until something is
 * set.
 */
package com.obronix.common.newconnection.api;

import com.obronix.common.baselibcomponent.util.Singleton;

public class ConnImplManager {
    private static Singleton<ConnImplManager> singleton = new Singleton<ConnImplManager>() {
        @Override
        protected ConnImplManager create() {
            return new ConnImplManager();
        }
    };

    public static ConnImplManager getInstance() {
        return singleton.get();
    }

    public static Singleton<ConnImplManager> getSingleton() {
        return singleton;
    }

    /**
     * Swapping the Singleton changes what getInstance returns from then on.
     */
    public static void setSingleton(Singleton<ConnImplManager> singleton) {
        ConnImplManager.singleton = singleton;
    }

    ConnectionInterface connectionInterface = null;

    public ConnectionInterface getConnectionInterface() {
        return connectionInterface;
    }

    public void setConnectionInterface(ConnectionInterface connectionInterface) {
        this.connectionInterface = connectionInterface;
    }
}
