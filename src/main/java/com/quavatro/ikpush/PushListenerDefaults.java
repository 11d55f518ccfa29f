/*
 * Holds a default dispatch decision that accepts every notification message, whatever the
 * listener, channel or content.
 */
package com.quavatro.ikpush;

import android.content.Context;

import org.json.JSONObject;

/** PushListener 默认配置 */
public final class PushListenerDefaults {

  public static boolean dispatchNotificationMsg(PushListener pushListener, Context context,
      int channelType, JSONObject pushMsg) {
    return true;
  }
}
