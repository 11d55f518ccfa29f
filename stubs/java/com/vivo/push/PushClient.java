// Stand-in for the vivo push SDK's client (com.vivo.push; no registry serves it). The device
// supports push; the client keeps whether the app initialized and turned push on, and the reg id
// vivo's server issues, and delivers to the app's receiver for com.vivo.pushclient.action.RECEIVE
// as the SDK does. The start or a test plays the server through the deliver* hooks.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;

public class PushClient {
    static final String ACTION = "com.vivo.pushclient.action.RECEIVE";

    private static final PushClient INSTANCE = new PushClient();

    private boolean initialized;
    private boolean turnedOn;
    private String regId;

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isSupport() {
        return true;
    }

    public void initialize() {
        initialized = true;
    }

    /** State 0 is success; 101 means initialize was not called first. */
    public void turnOnPush(IPushActionListener listener) {
        turnedOn = initialized;
        listener.onStateChanged(initialized ? 0 : 101);
    }

    public String getRegId() {
        return regId;
    }

    public void deliverRegId(Context context, String id) {
        send(context, "regId", id);
        regId = id;
    }

    public void deliverClick(Context context, String skipContent) {
        send(context, "click", skipContent);
    }

    /** Refused (IllegalStateException) unless the app initialized and turned push on. */
    private void send(Context context, String kind, String content) {
        if (!turnedOn) {
            throw new IllegalStateException("the app has not initialized vivo push and turned it on");
        }
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra("kind", kind).putExtra("content", content));
    }
}
