/*
 * Network service that holds a single HttpInterceptor, returned exactly as set and null until
 * setHttpInterceptor is called, and forwards init to NetworkInitializer with the given Context.
 */
package com.obronix.common.network.impl;

import android.content.Context;

import com.obronix.common.network.NetworkInitializer;
import com.obronix.common.network.api.HttpInterceptor;
import com.obronix.common.network.api.NvwaNetworkService;

public class NetworkServiceImpl implements NvwaNetworkService {

    private HttpInterceptor httpInterceptor;

    @Override
    public HttpInterceptor getHttpInterceptor() {
        return httpInterceptor;
    }

    @Override
    public void init(Context context) {
        NetworkInitializer.init(context);
    }

    @Override
    public void setHttpInterceptor(HttpInterceptor httpInterceptor) {
        this.httpInterceptor = httpInterceptor;
    }
}
