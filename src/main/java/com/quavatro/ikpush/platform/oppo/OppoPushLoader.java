/*
 * Connects the Heytap (OPPO) push SDK to the shared server registration. init sets up the SDK and
 * registers with the app key and secret from manifest metadata. Its callback forwards a successful
 * registration ID to RegisterHelper only once a user id above zero has been stored. register and
 * registerByDeviceId instead read the ID the SDK already holds. The uid field is shared by
 * register, that callback and unRegister. init also hooks activity lifecycle callbacks so
 * notification permission is requested on the first resume.
 */
package com.quavatro.ikpush.platform.oppo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.ikpush.utils.PushUtils;
import com.quavatro.ingkee.logger.IKLog;

public class OppoPushLoader extends PushLoader {

    /**
     * Channel code sent as push_type in every OPPO registration so the server can tell this
     * channel apart from others.
     */
    public static final int PUSH_TYPE_OPPO = 9;

    /**
     * -1 means no user yet. The registration callback binds only when this is above zero, and
     * unRegister sets it to 0, which also blocks binding.
     */
    private int uid = -1;

    @Override
    public void init(Context context) {
        // The SDK is initialized before the support check; on unsupported devices init returns
        // right after, so neither the registration nor the permission hook is set up.
        HeytapPushManager.init(context, false);
        if (!HeytapPushManager.isSupportPush()) {
            return;
        }
        final Bundle metaData = PushUtils.getMetaData(context);
        // Without manifest metadata there is no key or secret, so no registration happens and the
        // permission hook is never installed.
        if (metaData == null) {
            return;
        }
        HeytapPushManager.register(context, metaData.getString("OPPO_APP_KEY"), metaData.getString("OPPO_APP_SECRET"), new OppoResultBackAdapter() {
            @Override
            public void onRegister(int i, String s) {
                // A code of 0 with a non-empty ID is treated as success. If no user has been
                // stored yet the ID is not sent here; a later register call picks it up through
                // getRegisterID.
                if (i == 0 && !TextUtils.isEmpty(s) && uid > 0) {
                    RegisterHelper.register(context, uid, PUSH_TYPE_OPPO, s);
                }
            }
        });

        // 首次进入前台时申请一次通知权限，随后注销回调
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Runs on whichever activity resumes first after init; the cast requires the
                // context given to init to be the Application itself.
                HeytapPushManager.requestNotificationPermission();
                ((Application) context).unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    @Override
    public void register(Context context, int uid) {
        // Stored before the support check so an ID that arrives later in the init callback is
        // bound to this user.
        this.uid = uid;
        if (!HeytapPushManager.isSupportPush()) {
            return;
        }
        String deviceToken = HeytapPushManager.getRegisterID();
        // An empty ID means the SDK has not finished registering; the init callback then sends it
        // when it arrives, provided this uid is still set.
        if (!TextUtils.isEmpty(deviceToken)) {
            RegisterHelper.register(context, uid, PUSH_TYPE_OPPO, deviceToken);
        }
    }

    @Override
    public void registerByDeviceId(Context context) {
        IKLog.d("PushUtils", "OppoPushLoader registerByDeviceId isSupportPush:"+HeytapPushManager.isSupportPush());
        if (!HeytapPushManager.isSupportPush()) {
            return;
        }
        String deviceToken = HeytapPushManager.getRegisterID();
        // If the ID is still empty nothing is sent; the init callback only binds to a user, never
        // by device.
        if (!TextUtils.isEmpty(deviceToken)) {
            RegisterHelper.registerByDeviceId(context, PUSH_TYPE_OPPO, deviceToken);
        }
    }

    @Override
    public void unRegister(Context context, int uid) {
        // Only the currently stored user is cleared, so an unRegister for a different uid leaves
        // the binding in place. No server call is made here.
        if (uid == this.uid) {
            this.uid = 0;
        }
    }

    @Override
    public void unRegisterByDeviceId(Context context) {
        // Only logs; no device-level unbinding is sent for this channel.
        IKLog.d("PushUtils", "OppoPushLoader unRegisterByDeviceId");
    }
}
