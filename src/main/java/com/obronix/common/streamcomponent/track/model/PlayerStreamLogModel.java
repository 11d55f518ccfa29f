package com.obronix.common.streamcomponent.track.model;

/**
 * One entry of the player's log in the SDK log (keyname playerlog, array "PlayerLog").
 */
public class PlayerStreamLogModel {
    public String id;
    public int bitrate;
    public int buf_d;
    public int buf_t;
    public int conn;
    public String domain;
    public int height;
    public int width;
    public int optimize;
    public String server;
    public long start;
    public long finish;
    public int status;
    public int pz_buff;
    public int pz_diff;
    public String stream_type;
    public int player_buff;
    public String custom;
}
