package com.obronix.common.channelconfig.api;

/**
 * The package's channel settings.
 */
public interface ChannelConfigService {

    /**
     * The package environment: 2 for a test package.
     */
    int getPackageEnv();
}
