package com.obronix.common.streamcomponent.track;

import com.quavatro.ingkee.tracker.annotation.Track;

/**
 * How long a stream took to open, with its server, as a track event.
 */
@Track(md_eid = "live_stream_open")
public class TrackLiveStreamOpen {
    public String domain;
    public String live_id;
    public String duration_ms;
    public String live_type;
    public String enter;
    public String server;
    public String detail_time;
    public String click_to_start_duration_ms;
}
