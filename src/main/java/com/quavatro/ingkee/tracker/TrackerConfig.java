package com.quavatro.ingkee.tracker;

import java.util.HashMap;

import okhttp3.OkHttpClient;

/**
 * What the app gives the tracker: where events go and the common fields sent with each batch.
 */
public interface TrackerConfig {
    String getUploadUrl();

    String getCC();

    String getCv();

    String getDevi();

    String getLc();

    String getLogId();

    String getNdid();

    String getOaid();

    String getSmid();

    String getSourceInfo();

    String getUid();

    /** The client to upload with; null for the tracker's own. */
    OkHttpClient getOkHttpClient();

    default String getBiz() {
        return "";
    }

    /** Appended to the upload URL. */
    default String getMdPath() {
        return "";
    }

    /** Seconds before events that failed to go out are tried again. */
    int getRetryInterval();

    HashMap<String, String> getExtras();

    boolean isDebuggable();
}
