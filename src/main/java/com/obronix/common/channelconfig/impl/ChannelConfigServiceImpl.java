/*
 * Holds the package environment value passed to the constructor and returns it unchanged from
 * getPackageEnv; it cannot change afterwards.
 */
package com.obronix.common.channelconfig.impl;

import com.obronix.common.channelconfig.api.ChannelConfigService;

public class ChannelConfigServiceImpl implements ChannelConfigService {

    private final int packageEnv;

    public ChannelConfigServiceImpl(int packageEnv) {
        this.packageEnv = packageEnv;
    }

    @Override
    public int getPackageEnv() {
        return packageEnv;
    }
}
