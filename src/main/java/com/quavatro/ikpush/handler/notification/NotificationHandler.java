/*
 * Handles a clicked push notification. It parses the JSON payload and logs a click event whose
 * source is derived from the channel. It then asks each registered listener whether to take the
 * message and passes the payload's link to those that accept. Empty or unparsable input stops
 * before tracking or any listener runs.
 */
package com.quavatro.ikpush.handler.notification;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.PushListener;
import com.quavatro.ikpush.track.PushTrackers;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler {

  private static final String TAG = "NotificationHandler";

  /**
   * Logs the stack trace and returns null instead of throwing when the text isn't valid JSON, so
   * callers must check for null.
   */
  private static JSONObject getPushMsgJson(String msgStr) {
    try {
      JSONObject msgJson = new JSONObject(msgStr);
      return msgJson;
    } catch (JSONException e) {
      Log.e(TAG, "收到通知消息解析失败~ " + Log.getStackTraceString(e));
    }
    return null;
  }

  /**
   * push通知处理
   */
  public static void handle(final Context context, final int channelType, final String msgStr) {
    if (TextUtils.isEmpty(msgStr)) {
      return;
    }

    Log.d(TAG, String.format(Locale.US, "收到通知消息 channelType = %d, msg = %s", channelType, msgStr));

    final JSONObject msg = getPushMsgJson(msgStr);
    if (msg == null) {
      return;
    }

    PushTrackers.sendNotifyPushClickLog(msg, channelType2From(channelType));

    for (final PushListener listener : PushFacade.getInstance().getPushListeners()) {
      // A listener that returns false is skipped, and later listeners still get their turn.
      if (!listener.dispatchNotificationMsg(context, channelType, msg)) {
        continue;
      }

      String link = msg.optString("link");

      // optString gives an empty string for a missing link field, so this listener gets no
      // callback.
      if (TextUtils.isEmpty(link)) {
        Log.e(TAG, "收到通知类型消息 link is Empty");
        continue;
      }

      listener.onNotification(context, channelType, link);
    }
  }

  /**
   * 通道类型转换为通知点击埋点的来源
   */
  private static String channelType2From(int channelType) {
    // Maps channel codes to click-tracking source strings: channel 8 gives "2", and any unlisted
    // code, such as 2, falls to "0".
    switch (channelType) {
      case 3:
        return "1";
      case 8:
        return "2";
      case 9:
        return "4";
      case 10:
        return "5";
      default:
        return "0";
    }
  }
}
