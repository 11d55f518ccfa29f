package com.quavatro.ingkee.autotrack;

/**
 * Settings of AutoTrackManager: the app's id and tokens for the settings at configUrl, and biz,
 * the prefix of the pages it reports.
 */
public class AutoTrackConfig {

    public String appid;

    public String appToken;

    public String userToken;

    public String configUrl;

    public String biz;

    /** Logs each page it reports. */
    public boolean debuggable;
}
