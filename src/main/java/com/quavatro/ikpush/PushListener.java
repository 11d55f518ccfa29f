package com.quavatro.ikpush;

import android.content.Context;

import org.json.JSONObject;

/**
 * Receives the pushes of every channel type.
 */
public interface PushListener {

  /**
   * A notification click; returns whether the click goes on to {@link #onNotification}.
   */
  default boolean dispatchNotificationMsg(Context context, int channelType, JSONObject pushMsg) {
    return PushListenerDefaults.dispatchNotificationMsg(this, context, channelType, pushMsg);
  }

  /** A pass-through message. */
  void onReceive(Context context, int channelType, JSONObject json);

  void onNotification(Context context, int channelType, String link);
}
