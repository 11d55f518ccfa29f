/*
 * Adapts the JPush SDK to the PushLoader contract. init starts the SDK, and register records the
 * user id and reports any existing registration id under channel 2. When the id arrives later,
 * JPushMessageReceiver2 reads the stored uid to finish registration.
 */
package com.quavatro.ikpush.platform.jpush;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.ingkee.logger.IKLog;

/**
 * 极光推送
 */
public class JPushLoader extends PushLoader {

  /**
   * 极光推送的渠道ID
   */
  public static final int PUSH_TYPE_JPUSH = 2;

  /**
   * Current user id read by JPushMessageReceiver2; 0 means no user, so late registration is
   * skipped.
   */
  protected static int sUID;

  @Override
  public void init(Context context) {
    JPushInterface.init(context);
  }

  @Override
  public void register(Context context, int uid) {
    sUID = uid;
    String registrationID = JPushInterface.getRegistrationID(context);
    if (!TextUtils.isEmpty(registrationID)) {
      RegisterHelper.register(context, uid, PUSH_TYPE_JPUSH, registrationID);
    }
  }

  @Override
  public void registerByDeviceId(Context context) {
    IKLog.d("PushUtils", "JPushLoader registerByDeviceId");
    String registrationID = JPushInterface.getRegistrationID(context);
    if (!TextUtils.isEmpty(registrationID)) {
      RegisterHelper.registerByDeviceId(context, PUSH_TYPE_JPUSH, registrationID);
    }
  }

  @Override
  public void unRegister(Context context, int uid) {
    // Clears the id only when it matches, so an unregister for another user leaves the current one
    // in place.
    if (sUID == uid) {
      sUID = 0;
    }
  }

  @Override
  public void unRegisterByDeviceId(Context context) {
    IKLog.d("PushUtils", "JPushLoader unRegisterByDeviceId");
  }
}
