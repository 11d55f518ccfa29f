package com.quavatro.ikpush.platform.huawei;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.quavatro.ikpush.handler.notification.NotificationHandler;

/**
 * Opened by a Huawei notification click (the intent the notification carries, with the payload as
 * the "data" extra); hands it to NotificationHandler, then finishes.
 */
public class HuaWeiPushDispatcher extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    String msg = getIntent().getStringExtra("data");
    if (TextUtils.isEmpty(msg)) {
      finish();
      return;
    }
    NotificationHandler.handle(this, HuaWeiPushLoader.PUSH_TYPE_HUAWEI, msg);
    new Handler().post(this::finish);
  }
}
