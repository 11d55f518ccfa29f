package com.quavatro.ikpush.platform.inke;

import android.content.Context;

import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ingkee.logger.IKLog;

/**
 * The app's own channel (type 1): its messages would come over the app's own connection, which
 * has no token to bind, so each step is only logged.
 */
public class InKePushLoader extends PushLoader {

  private static final String TAG = "InKePushLoader";

  @Override
  public void init(Context context) {
    IKLog.d(TAG, "init");
  }

  @Override
  public void register(Context context, int uid) {
    IKLog.d(TAG, "register uid = " + uid);
  }

  @Override
  public void registerByDeviceId(Context context) {
    IKLog.d(TAG, "registerByDeviceId");
  }

  @Override
  public void unRegister(Context context, int uid) {
    IKLog.d(TAG, "unRegister uid = " + uid);
  }

  @Override
  public void unRegisterByDeviceId(Context context) {
    IKLog.d(TAG, "unRegisterByDeviceId");
  }
}
