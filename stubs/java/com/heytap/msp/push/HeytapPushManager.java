// Stand-in for the OPPO (Heytap) push SDK (com.heytap.msp.push; no registry serves it). The device
// supports push once the SDK is initialized; it keeps the app's key, secret and callback and the
// register id OPPO's server issues, which it hands to the callback as the SDK does. The start or
// a test plays the server through deliverRegisterId.
package com.heytap.msp.push;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    private static boolean initialized;
    private static String appKey;
    private static String appSecret;
    private static ICallBackResultService callback;
    private static String registerId;

    public static void init(Context context, boolean debug) {
        initialized = true;
    }

    public static boolean isSupportPush() {
        return initialized;
    }

    public static void register(Context context, String key, String secret, ICallBackResultService resultService) {
        appKey = key;
        appSecret = secret;
        callback = resultService;
    }

    /** The system's permission dialog is not shown here. */
    public static void requestNotificationPermission() {
    }

    public static String getRegisterID() {
        return registerId;
    }

    /** Refused (IllegalStateException) unless the app registered with a key and secret. */
    public static void deliverRegisterId(String id) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret) || callback == null) {
            throw new IllegalStateException("the app has not registered with an OPPO app key and secret");
        }
        registerId = id;
        callback.onRegister(0, id);
    }
}
