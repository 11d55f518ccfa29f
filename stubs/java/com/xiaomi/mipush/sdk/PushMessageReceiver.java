// Stand-in for the Xiaomi push SDK's receiver base (com.xiaomi.mipush.sdk): turns the broadcasts of
// the MiPushClient stand-in into the callbacks the app overrides.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

/**
 * Dispatches broadcasts by their kind extra to the callbacks; register results always carry code
 * 0, and onNotificationMessageArrived never fires.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra("kind");
        String content = intent.getStringExtra("content");
        if ("register".equals(kind)) {
            onReceiveRegisterResult(context, new MiPushCommandMessage("register", Collections.singletonList(content), 0L));
        } else if ("passThrough".equals(kind)) {
            onReceivePassThroughMessage(context, new MiPushMessage(content));
        } else if ("click".equals(kind)) {
            onNotificationMessageClicked(context, new MiPushMessage(content));
        }
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
