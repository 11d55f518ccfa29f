/*
 * Drives the vivo push client. init checks device support, initializes the client and turns push
 * on, logging the returned state. register and registerByDeviceId read the current registration ID
 * and pass it to RegisterHelper under channel code 10. The static sUID is shared with
 * VIVOMessageReceiver, which binds IDs that arrive later to that user. unRegister clears it only
 * when it matches.
 */
package com.quavatro.ikpush.platform.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.ingkee.logger.IKLog;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class VIVOPushLoader extends PushLoader {
    /**
     * Channel code sent as push_type in every vivo registration.
     */
    public static final int PUSH_TYPE_VIVO = 10;
    private static final String TAG = "VIVOPushLoader";

    /**
     * Static so VIVOMessageReceiver can read it without a loader instance; it starts at 0, which
     * RegisterHelper rejects as "no user".
     */
    protected static int sUID;

    @Override
    public void init(Context context) {
        if (!PushClient.getInstance(context).isSupport()) {
            return;
        }
        PushClient.getInstance(context).initialize();
        // The state code is only logged; nothing is retried or stored on failure.
        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int i) {
                IKLog.d(TAG, "onStateChanged: " + i);
            }
        });
    }

    @Override
    public void register(Context context, int uid) {
        // Set even on unsupported devices, before the check, so the receiver can bind an ID that
        // arrives later.
        sUID = uid;
        if (!PushClient.getInstance(context).isSupport()) {
            return;
        }
        // 获取TOKEN
        String regId = PushClient.getInstance(context).getRegId();
        // Empty until the client has been assigned an ID; in that case the receiver's
        // onReceiveRegId sends it once it arrives.
        if (!TextUtils.isEmpty(regId)) {
            RegisterHelper.register(context, uid, PUSH_TYPE_VIVO, regId);
        }
    }

    @Override
    public void registerByDeviceId(Context context) {
        IKLog.d("PushUtils", "VIVOPushLoader" +
                "registerByDeviceId isSupport:" + PushClient.getInstance(context).isSupport());
        if (!PushClient.getInstance(context).isSupport()) {
            return;
        }
        // 获取TOKEN
        String regId = PushClient.getInstance(context).getRegId();
        // When empty nothing is sent, and the receiver's later callback binds only to a user, so
        // no device-level registration follows.
        if (!TextUtils.isEmpty(regId)) {
            RegisterHelper.registerByDeviceId(context, PUSH_TYPE_VIVO, regId);
        }
    }

    @Override
    public void unRegister(Context context, int uid) {
        // A non-matching uid leaves sUID unchanged; no server call is made.
        if (sUID == uid) {
            sUID = 0;
        }
    }

    @Override
    public void unRegisterByDeviceId(Context context) {
        // Only logs; no device-level unbinding is sent.
        IKLog.d("PushUtils", "VIVOPushLoader" +
                "unRegisterByDeviceId");
    }
}
