package com.obronix.common.network;

import android.content.Context;

import com.obronix.common.network.api.HttpInterceptor;
import com.obronix.common.network.api.NvwaNetworkService;
import com.quavatro.ingkee.network.http.InkeHttp;
import com.wellara.core.framework.CoreFramework;
import com.wellara.core.network.IKNetworkManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Readies both HTTP stacks with the application: InkeHttp (behind HttpWorkerWrapper) gets the
 * shared client plus a step that runs the NvwaNetworkService's current HttpInterceptor, and
 * IKNetworkManager gets its default client (cache in the app's cache folder).
 */
public class NetworkInitializer {

    public static void init(Context context) {
        Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        OkHttpClient client = InkeHttp.clientSupplier.get().newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        NvwaNetworkService service = CoreFramework.getInstance().getService(NvwaNetworkService.class);
                        HttpInterceptor interceptor = service == null ? null : service.getHttpInterceptor();
                        return interceptor == null ? chain.proceed(chain.request()) : interceptor.intercept(chain);
                    }
                })
                .build();
        InkeHttp.init(client, appContext);
        IKNetworkManager.getInstance().init(appContext);
    }
}
