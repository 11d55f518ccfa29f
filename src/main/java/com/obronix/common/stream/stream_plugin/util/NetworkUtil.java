/*
 * Reports whether the device has an active network that is available, taking the
 * ConnectivityManager from the given context's application context.
 */
package com.obronix.common.stream.stream_plugin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager networkInfo = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as unavailable.
        if (networkInfo == null) {
            return false;
        } else {
            NetworkInfo info = networkInfo.getActiveNetworkInfo();
            if (info == null) {
                return false;
            } else {
                return info.isAvailable();
            }
        }
    }
}
