package com.obronix.common.streamcomponent.track.model;

/**
 * The publisher's status report in the SDK log (keyname multimediasendbitrate, its "value").
 */
public class LivePublishStatusModelStream {
    public String streamid;
    public int bitrate;
    public String encoder;
    public int connect;
    public String stream_type;
    public String server_ip;
    public String domain;
    public String resolution;
    public int fps;
    public int delaytime;
    public int capturefps;
    public int exposure_value;
    public String exposure_point;
    public String custom;
}
