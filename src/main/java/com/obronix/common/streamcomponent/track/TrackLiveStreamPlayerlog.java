/*
 * Carries one player log entry as a tracking event under the @Track id. Every field is a String,
 * so numeric values such as bitrate, buffering, width, height and the start and end times travel
 * as text. A field left unset stays null.
 */
package com.obronix.common.streamcomponent.track;

import com.quavatro.ingkee.tracker.annotation.Track;

/**
 * One player log entry (bitrate, buffering, server, timing) as a track event.
 */
@Track(md_eid = "live_stream_playerlog")
public class TrackLiveStreamPlayerlog {
    public String live_uid;
    public String live_id;
    public String live_type;
    public String bitrate;
    public String buf_d;
    public String buf_t;
    public String connect;
    public String domain;
    public String height;
    public String width;
    public String cip;
    public String optimize;
    public String server;
    public String start_time;
    public String end_time;
    public String status;
    public String pz_buff;
    public String pz_diff;
    public String stream_type;
    public String enter;
    public String action;
    public String player_buff;
    public String custom;
}
