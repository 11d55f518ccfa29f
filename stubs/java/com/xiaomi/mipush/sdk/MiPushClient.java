// Stand-in for the Xiaomi push SDK's client (com.xiaomi.mipush.sdk; no registry serves it). It keeps
// the app's registration and the reg id that Xiaomi's server issues, and delivers to the app's
// receiver for com.xiaomi.mipush.RECEIVE_MESSAGE as the SDK does. The start or a test plays the
// server through the deliver* hooks (standin.PushBackend).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class MiPushClient {
    static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    private static String appId;
    private static String appKey;
    private static String regId;

    public static void registerPush(Context context, String id, String key) {
        appId = id;
        appKey = key;
    }

    public static String getRegId(Context context) {
        return regId;
    }

    /** The server issues a reg id to the registered app. */
    public static void deliverRegId(Context context, String id) {
        send(context, "register", id);
        regId = id;
    }

    public static void deliverPassThrough(Context context, String content) {
        send(context, "passThrough", content);
    }

    public static void deliverClick(Context context, String content) {
        send(context, "click", content);
    }

    /** Refused (IllegalStateException) unless registerPush was called with an app id and key. */
    private static void send(Context context, String kind, String content) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            throw new IllegalStateException("the app has not called registerPush with an app id and key");
        }
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra("kind", kind).putExtra("content", content));
    }
}
