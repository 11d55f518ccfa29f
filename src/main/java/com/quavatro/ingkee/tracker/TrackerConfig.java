package com.quavatro.ingkee.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import okhttp3.OkHttpClient;

/**
 * What Trackers needs from the app: where events go and the common fields each event carries.
 * The getters are read each time an event is made, so they may answer live values.
 */
public interface TrackerConfig {

    @NonNull
    String getUploadUrl();

    String getCC();

    String getCv();

    String getDevi();

    String getLc();

    String getLogId();

    String getNdid();

    String getOaid();

    @Nullable
    String getSmid();

    String getSourceInfo();

    String getUid();

    /** Null: Trackers makes its own client. */
    @Nullable
    OkHttpClient getOkHttpClient();

    @NonNull
    default String getBiz() {
        return "";
    }

    /** Seconds between two batches; a failed upload goes again with the next one. */
    int getRetryInterval();

    @NonNull
    default String getMdPath() {
        return "";
    }

    /** Further common fields, or null. */
    @Nullable
    HashMap<String, String> getExtras();

    /** Logs each event. */
    boolean isDebuggable();
}
