/*
 * Handles vivo push SDK callbacks: a tapped notification's skip content is passed to
 * VivoPushDispatcher as the "data" extra, and a new registration ID is bound to the user id that
 * VIVOPushLoader keeps in sUID.
 */
package com.quavatro.ikpush.platform.vivo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quavatro.ikpush.register.RegisterHelper;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 * VIVO推送
 *
 */
public class VIVOMessageReceiver extends OpenClientPushMessageReceiver {

    /**
     * 通知点击的回调方法
     */
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        String params = msg.getSkipContent();
        Intent intent = new Intent();
        intent.setClass(context, VivoPushDispatcher.class);
        // Required because the activity is started from a receiver context rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", params);
        context.startActivity(intent);
    }


    /**
     * 接收TOKEN
     */
    @Override
    public void onReceiveRegId(Context context, String regId) {
        if (!TextUtils.isEmpty(regId)) {
            // sUID is 0 before register and after unRegister, so the ID is dropped then; a later
            // register call fetches it again through getRegId.
            if (VIVOPushLoader.sUID > 0)
                RegisterHelper.register(context, VIVOPushLoader.sUID, VIVOPushLoader.PUSH_TYPE_VIVO, regId);
        }
    }
}
