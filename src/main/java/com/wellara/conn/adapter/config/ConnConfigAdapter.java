package com.wellara.conn.adapter.config;

import com.wellara.conn.core.address.ConnAddress;

import java.util.List;

/** Where the client gets its server addresses and heartbeat interval: the ConnConfigManager. */
public class ConnConfigAdapter {

    public List<ConnAddress> getAddresses() throws Exception {
        return ConnConfigManager.getInstance().getAddresses();
    }

    public long getHeartbeatInterval() {
        return ConnConfigManager.getInstance().getHeartbeatInterval();
    }
}
