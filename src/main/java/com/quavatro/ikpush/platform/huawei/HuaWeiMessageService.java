/*
 * Receives tokens and data messages from the HMS push service. It keeps the latest token and
 * forwards data payloads to the pass-through handler as channel 8.
 */
package com.quavatro.ikpush.platform.huawei;

import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.quavatro.ikpush.handler.passthrough.PassThroughHandler;
import com.quavatro.ikpush.register.RegisterHelper;

/**
 * 华为推送（透传消息以及申请）
 */
public class HuaWeiMessageService extends HmsMessageService {

    protected static String sTOKEN;

    @Override
    public void onNewToken(String token) {
        if (TextUtils.isEmpty(token)) return;

        // Stored even when no user is set; server registration waits until HuaWeiPushLoader.sUId
        // is positive.
        sTOKEN = token;
        if (HuaWeiPushLoader.sUId > 0) {
            RegisterHelper.register(getApplicationContext(), HuaWeiPushLoader.sUId, 8, token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-message payloads go to the pass-through handler as channel 8, and empty ones are
        // dropped here.
        String data = remoteMessage.getData();

        if (TextUtils.isEmpty(data)) {
            return;
        }

        PassThroughHandler.handle(getApplicationContext(), 8, data);
    }

}
