/*
 * Holds the process-wide OkHttpClient and Android Context behind one lock. getClient returns the
 * client given to init; otherwise, when first needed, it builds a default one through a memoized
 * supplier. getContext fails until init has stored a context.
 */
package com.quavatro.ingkee.network.http;

import android.content.Context;

import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;
import com.quavatro.ingkee.base.utils.guava.Suppliers;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class InkeHttp {
    private static Context context;
    private static OkHttpClient client;

    public static final com.quavatro.ingkee.base.utils.guava.Supplier<OkHttpClient> clientSupplier =
            Suppliers.synchronizedSupplier(Suppliers.memoize(new com.quavatro.ingkee.base.utils.guava.Supplier<OkHttpClient>() {
                @Override
                public OkHttpClient get() {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();

                    // Calls run on the shared executor from ThreadPools, so OkHttp callbacks
                    // arrive on its threads.
                    builder.dispatcher(new Dispatcher(
                            ThreadPools.executorSupplier.get()));
                    builder.connectTimeout(10 * 1000, TimeUnit.MILLISECONDS);
                    builder.readTimeout(20 * 1000, TimeUnit.MILLISECONDS);
                    builder.writeTimeout(20 * 1000, TimeUnit.MILLISECONDS);
                    return builder.build();
                }
            }));

    private static final Object lock = new Object();

    /**
     * Passing a null client makes the next getClient() fall back to the default; calls already
     * created keep the client they were built on.
     */
    public static void init(OkHttpClient client, Context context) {
        synchronized (lock) {
            InkeHttp.client = client;
            InkeHttp.context = context;
        }
    }

    public static OkHttpClient getClient() {
        synchronized (lock) {
            if (client == null) {
                client = clientSupplier.get();
            }
            return client;
        }
    }

    public static Context getContext() {
        if (null != context) {
            return context;
        } else {
            // Thrown when init was never called or was given a null context.
            throw new IllegalStateException("InkeNetwork has not been inited!");
        }
    }
}
