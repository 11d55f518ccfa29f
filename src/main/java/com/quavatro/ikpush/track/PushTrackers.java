package com.quavatro.ikpush.track;

import android.content.Context;

import com.quavatro.ingkee.tracker.Trackers;
import com.quavatro.ingkee.tracker.model.LogType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Tracking events of the push path: a pass-through message received and a notification clicked,
 * each with its source (the "from" code of the channel) and the push's task id and link.
 */
public final class PushTrackers {

  private PushTrackers() {
  }

  public static void sendNotifyPushClickLog(JSONObject msg, String from) {
    send("push_notify_click", msg, from);
  }

  public static void sendPushLog(Context context, String from, JSONObject msg) {
    send("push_receive", msg, from);
  }

  private static void send(String eid, JSONObject msg, String from) {
    Map<String, Object> data = new HashMap<>();
    data.put("from", from);
    data.put("taskid", msg.optString("taskid"));
    data.put("link", msg.optString("link"));
    Trackers.getInstance().sendTrackData(data, eid, LogType.Action, false);
  }
}
