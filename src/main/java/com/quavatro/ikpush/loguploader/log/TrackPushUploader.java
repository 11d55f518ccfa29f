/*
 * Sends one text result as a real-time action tracking event.
 */
package com.quavatro.ikpush.loguploader.log;

import com.quavatro.ingkee.tracker.Trackers;
import com.quavatro.ingkee.tracker.annotation.Track;
import com.quavatro.ingkee.tracker.model.LogType;

import java.io.Serializable;

public class TrackPushUploader {
  public static void send(String info) {
    TrackPushIssueResult issueResult = new TrackPushIssueResult();
    issueResult.result = info;
    Trackers.getInstance().sendTrackData(issueResult);
  }

  /**
   * The annotation supplies the event id and type; result defaults to an empty string, and send
   * overwrites it.
   */
  @Track(md_eid = "push_issue_result", md_etype = LogType.Action, isRealTime = true)
  private static class TrackPushIssueResult implements Serializable {
    public String result = "";
  }
}
