package com.quavatro.iknetevaluator;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether the device has a network; the long connection asks before it dials. */
public class NetEvaluator {

    private static final NetEvaluator INSTANCE = new NetEvaluator();

    private volatile Application application;

    public static NetEvaluator getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    /** True when a network is connected, or when init has not run (nothing to ask). */
    public boolean isNetworkAvailable() {
        Application app = application;
        if (app == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
