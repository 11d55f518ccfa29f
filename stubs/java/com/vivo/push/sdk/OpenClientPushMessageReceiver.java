// Stand-in for the vivo push SDK's receiver base: turns the broadcasts of the PushClient stand-in
// into the callbacks the app overrides.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra("content");
        if ("regId".equals(intent.getStringExtra("kind"))) {
            onReceiveRegId(context, content);
        } else if ("click".equals(intent.getStringExtra("kind"))) {
            onNotificationMessageClicked(context, new UPSNotificationMessage(content));
        }
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
