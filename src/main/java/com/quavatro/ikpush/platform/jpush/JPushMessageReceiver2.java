/*
 * Receives JPush callbacks, all under channel 2. Custom messages go to the pass-through handler
 * and opened notifications with extras go to the notification handler. A new registration id is
 * reported for the current user.
 */
package com.quavatro.ikpush.platform.jpush;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.quavatro.ikpush.handler.notification.NotificationHandler;
import com.quavatro.ikpush.handler.passthrough.PassThroughHandler;
import com.quavatro.ikpush.register.RegisterHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushMessageReceiver2 extends JPushMessageReceiver {

  /**
   * Returns false for empty text or anything that fails to parse as a JSON object.
   */
  private static boolean isValidJson(String str) {
    if (TextUtils.isEmpty(str)) {
      return false;
    }
    try {
      new JSONObject(str);
    } catch (JSONException e) {
      return false;
    }
    return true;
  }

  @Override
  public void onMessage(Context context, CustomMessage customMessage) {
    super.onMessage(context, customMessage);

    String json;

    // Uses the message body when it is a JSON object and otherwise falls back to extra; if extra
    // is empty, the handler drops it.
    if (isValidJson(customMessage.message)) {
      json = customMessage.message;
    } else {
      json = customMessage.extra;
    }

    PassThroughHandler.handle(context, 2, json);
  }

  @Override
  public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    if (message != null && !TextUtils.isEmpty(message.notificationExtras)) {
      NotificationHandler.handle(context, 2, message.notificationExtras);
    } else {
      // Without extras, the base class handling runs instead.
      super.onNotifyMessageOpened(context, message);
    }
  }

  @Override
  public void onRegister(Context context, String registrationID) {
    if (TextUtils.isEmpty(registrationID)) return;
    // Skips the report when JPushLoader.register has not yet set a positive uid.
    int uid = JPushLoader.sUID;
    if (uid > 0) {
      RegisterHelper.register(context, uid, 2, registrationID);
    }
  }
}
