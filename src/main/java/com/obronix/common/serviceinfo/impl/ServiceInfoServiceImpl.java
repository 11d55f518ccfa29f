/*
 * Implements ServiceInfoService by passing each call unchanged to the static ServiceInfoStorage,
 * and holds no state of its own.
 */
package com.obronix.common.serviceinfo.impl;

import com.obronix.common.serviceinfo.ServiceInfoStorage;
import com.obronix.common.serviceinfo.api.ServiceInfoService;

public class ServiceInfoServiceImpl implements ServiceInfoService {

    @Override
    public String getUrl(String key) {
        return ServiceInfoStorage.getUrl(key);
    }

    @Override
    public String getAppkey() {
        return ServiceInfoStorage.getAppKey();
    }
}
