/*
 * Adapts the MiPush SDK to the PushLoader contract on channel 3. init registers the app with an id
 * and key from PushUtils.getMetaData and routes SDK logs to logcat. register stores the user id
 * and reports any existing registration id. MiMessageReceiver reads the stored uid when a
 * registration result arrives later.
 */
package com.quavatro.ikpush.platform.mi;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.ikpush.utils.PushUtils;
import com.quavatro.ingkee.logger.IKLog;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 小米推送
 */
public class MiPushLoader extends PushLoader {

  public static final int PUSH_TYPE_MI_PUSH = 3;

  private static final String TAG = "MiPushLoader";

  protected static int sUID;

  @Override
  public void init(Context context) {
    // Push registration happens only in the main process, while the logger below is set in every
    // process that calls init.
    if (PushUtils.isMainProcess(context)) {
      Bundle bundle = PushUtils.getMetaData(context);
      if (bundle != null) {
        // Without a metadata bundle, registration is skipped; missing keys pass null to the SDK.
        MiPushClient.registerPush(context, bundle.getString("MI_APP_ID"), bundle.getString("MI_APP_KEY"));
      }
    }
    Logger.setLogger(context, new LoggerInterface() {
      @Override
      public void log(String content, Throwable t) {
        Log.d(TAG, content, t);
      }

      @Override
      public void log(String content) {
        Log.d(TAG, content);
      }

      // Tags are ignored, so every line is logged under this class's tag.
      @Override
      public void setTag(String tag) {

      }
    });
  }

  @Override
  public void register(Context context, int uid) {
    sUID = uid;
    String regId = MiPushClient.getRegId(context);
    if (!TextUtils.isEmpty(regId)) {
      RegisterHelper.register(context, uid, PUSH_TYPE_MI_PUSH, regId);
    }
  }

  @Override
  public void registerByDeviceId(Context context) {
    IKLog.d("PushUtils", "MiPushLoader registerByDeviceId");
    String regId = MiPushClient.getRegId(context);
    if (!TextUtils.isEmpty(regId)) {
      RegisterHelper.registerByDeviceId(context, PUSH_TYPE_MI_PUSH, regId);
    }
  }

  @Override
  public void unRegister(Context context, int uid) {
    // Clears the stored id only for the same user, after which MiMessageReceiver stops registering
    // late ids.
    if (uid == sUID) {
      sUID = 0;
    }
  }

  @Override
  public void unRegisterByDeviceId(Context context) {
    IKLog.d("PushUtils", "MiPushLoader unRegisterByDeviceId");
  }
}
