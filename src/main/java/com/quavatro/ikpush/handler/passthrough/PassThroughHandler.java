/*
 * Handles pass-through data messages. It parses the JSON and drops any message that has no taskid
 * or whose taskid was already seen in this process. It logs a tracking event, then posts delivery
 * to the main thread, where every registered listener's onReceive gets the parsed object.
 */
package com.quavatro.ikpush.handler.passthrough;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.PushListener;
import com.quavatro.ikpush.track.PushTrackers;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PassThroughHandler {

  private static final String TAG = "PassThroughHandler";

  /**
   * Task ids already handled in this process, wrapped for concurrent callers; add returns false
   * for a repeat.
   */
  private static Set<String> sTASK = Collections.synchronizedSet(new HashSet<String>());

  /**
   * Bound to the main looper, so listener callbacks run on the UI thread whichever thread calls
   * handle.
   */
  private static Handler sHandler = new Handler(Looper.getMainLooper());

  /**
   * push透传处理
   */
  public static void handle(final Context context, final int channelType, String msg) {

    if (TextUtils.isEmpty(msg)) {
      return;
    }

    Log.d(TAG, String.format(Locale.US, "收到透传消息：channelType = %d, msg = %s", channelType, msg));

    try {
      final JSONObject json = new JSONObject(msg);

      String task = json.optString("taskid");

      if (TextUtils.isEmpty(task)) {
        Log.e(TAG, "收到透传消息, task is empty");
        return;
      }

      // add checks and records the id in one step, so two threads with the same taskid cannot both
      // get through.
      if (!sTASK.add(task)) {
        Log.e(TAG, "收到重复的透传消息~");
        return;
      }

      PushTrackers.sendPushLog(context, channelType2from(channelType), json);

      sHandler.post(new Runnable() {
        @Override
        public void run() {
          for (PushListener listener : PushFacade.getInstance().getPushListeners()) {
            listener.onReceive(context, channelType, json);
          }
        }
      });
    } catch (JSONException e) {
      e.printStackTrace();
      Log.e(TAG, "收到透传消息解析失败~ " + Log.getStackTraceString(e));
    }
  }

  /**
   * 通道类型转换为透传埋点的来源
   */
  private static String channelType2from(int channelType) {
    // Channel 3 gives "5" here but "1" in the notification mapping; unlisted codes give "0".
    switch (channelType) {
      case 1:
        return "3";
      case 2:
        return "6";
      case 3:
        return "5";
      case 8:
        return "8";
      default:
        return "0";
    }
  }
}
