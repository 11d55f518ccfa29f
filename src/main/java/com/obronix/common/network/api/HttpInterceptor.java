package com.obronix.common.network.api;

import okhttp3.Interceptor;

/**
 * An app-supplied step in every request of the shared client: it may change the request, the
 * response, or answer itself (see NvwaNetworkService.setHttpInterceptor).
 */
public interface HttpInterceptor extends Interceptor {
}
