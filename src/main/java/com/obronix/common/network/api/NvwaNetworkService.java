package com.obronix.common.network.api;

import android.content.Context;

/**
 * The HTTP stacks' setup, registered by NetworkComponent: init readies them for the app, and the
 * interceptor set here sees every request of the shared client (InkeHttp) from then on.
 */
public interface NvwaNetworkService {

    HttpInterceptor getHttpInterceptor();

    void init(Context context);

    void setHttpInterceptor(HttpInterceptor httpInterceptor);
}
