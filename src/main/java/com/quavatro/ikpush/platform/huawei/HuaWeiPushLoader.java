package com.quavatro.ikpush.platform.huawei;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.ingkee.logger.IKLog;

/**
 * 华为推送: HMS hands the token to HuaWeiMessageService by itself, so init has nothing to start.
 */
public class HuaWeiPushLoader extends PushLoader {

  public static final int PUSH_TYPE_HUAWEI = 8;

  /**
   * Last registered user id, read by HuaWeiMessageService once a token arrives; 0 means none.
   */
  static int sUId;

  @Override
  public void init(Context context) {
    IKLog.d("PushUtils", "HuaWeiPushLoader init");
  }

  @Override
  public void register(Context context, int uid) {
    sUId = uid;
    if (!TextUtils.isEmpty(HuaWeiMessageService.sTOKEN)) {
      RegisterHelper.register(context, uid, PUSH_TYPE_HUAWEI, HuaWeiMessageService.sTOKEN);
    }
  }

  @Override
  public void registerByDeviceId(Context context) {
    if (!TextUtils.isEmpty(HuaWeiMessageService.sTOKEN)) {
      RegisterHelper.registerByDeviceId(context, PUSH_TYPE_HUAWEI, HuaWeiMessageService.sTOKEN);
    }
  }

  @Override
  public void unRegister(Context context, int uid) {
    if (sUId == uid) {
      sUId = 0;
    }
  }

  @Override
  public void unRegisterByDeviceId(Context context) {
    IKLog.d("PushUtils", "HuaWeiPushLoader unRegisterByDeviceId");
  }
}
