// Stand-in for JPush's receiver base: turns the broadcasts of the JPushInterface stand-in into the
// callbacks the app overrides.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

/**
 * Only three callbacks are served here, picked by the intent's extras; JPush's receiver has more,
 * such as onNotifyMessageArrived.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("registrationId")) {
            onRegister(context, intent.getStringExtra("registrationId"));
        } else if (intent.hasExtra("notificationExtras")) {
            NotificationMessage message = new NotificationMessage();
            message.notificationExtras = intent.getStringExtra("notificationExtras");
            onNotifyMessageOpened(context, message);
        } else {
            CustomMessage message = new CustomMessage();
            message.message = intent.getStringExtra("message");
            message.extra = intent.getStringExtra("extra");
            onMessage(context, message);
        }
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onRegister(Context context, String registrationId) {
    }
}
