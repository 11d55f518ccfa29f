/*
 * Carries the publisher's periodic status as a tracking event under the @Track id. Every field is
 * a String, so numbers such as bitrate, fps, capture fps and delay travel as text. A field left
 * unset stays null.
 */
package com.obronix.common.streamcomponent.track;

import com.quavatro.ingkee.tracker.annotation.Track;

/**
 * The publisher's periodic status (bitrate, encoder, fps, delay) as a track event.
 */
@Track(md_eid = "live_stream_push")
public class TrackLiveStreamPush {
    public String live_id;
    public String timestamp;
    public String bitrate;
    public String encoder;
    public String connect;
    public String stream_type;
    public String server_ip;
    public String domain;
    public String resolution;
    public String fps;
    public String delaytime;
    public String capturefps;
    public String expos_value;
    public String expos_point;
    public String custom;
    public String pk_fighting;
}
