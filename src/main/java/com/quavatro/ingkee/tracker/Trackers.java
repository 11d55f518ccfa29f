package com.quavatro.ingkee.tracker;

import android.app.Application;
import android.util.Log;

import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;
import com.quavatro.ingkee.json.GsonUtils;
import com.quavatro.ingkee.tracker.annotation.Track;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Collects tracking events and posts them as JSON to the configured upload URL: a real-time event
 * goes out at once with the events held before it, the others in batches of {@link #BATCH_SIZE}.
 * Events sent before init, or whose upload failed, are held for the next upload (a failed one is
 * retried after the config's retry interval).
 */
public class Trackers {

    private static final String TAG = "Trackers";

    static final int BATCH_SIZE = 10;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final Trackers INSTANCE = new Trackers();

    private final List<JSONObject> held = new ArrayList<>();

    private TrackerConfig config;

    private OkHttpClient client;

    public static Trackers getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application, TrackerConfig trackerConfig) {
        config = trackerConfig;
        client = trackerConfig.getOkHttpClient() != null ? trackerConfig.getOkHttpClient() : new OkHttpClient();
        if (!held.isEmpty()) {
            upload();
        }
    }

    /** An event object whose class carries {@link Track}; its public fields are the event's. */
    public void sendTrackData(Object trackData) {
        Track track = trackData == null ? null : trackData.getClass().getAnnotation(Track.class);
        if (track == null) {
            Log.e(TAG, "not a @Track event: " + trackData);
            return;
        }
        try {
            JSONObject fields = new JSONObject(GsonUtils.toJson(trackData));
            send(fields, track.md_eid(), track.md_etype(), track.isRealTime());
        } catch (JSONException e) {
            Log.e(TAG, "event not serializable: " + trackData, e);
        }
    }

    public void sendTrackData(Map<String, Object> data, String eid, String etype, boolean isRealTime) {
        send(new JSONObject(data), eid, etype, isRealTime);
    }

    private synchronized void send(JSONObject event, String eid, String etype, boolean isRealTime) {
        try {
            event.put("md_eid", eid).put("md_etype", etype).put("md_time", System.currentTimeMillis());
        } catch (JSONException e) {
            return;
        }
        held.add(event);
        if (config != null && (isRealTime || held.size() >= BATCH_SIZE)) {
            upload();
        }
    }

    /** Posts every held event in one request, on a pool thread. */
    private void upload() {
        final List<JSONObject> batch = new ArrayList<>(held);
        held.clear();
        final TrackerConfig current = config;
        final OkHttpClient currentClient = client;
        ThreadPools.executor.get().execute(() -> {
            if (!post(currentClient, current, batch)) {
                synchronized (Trackers.this) {
                    held.addAll(0, batch);
                }
                ThreadPools.executor.get().execute(this::retryLater);
            }
        });
    }

    private void retryLater() {
        try {
            TimeUnit.SECONDS.sleep(Math.max(1, config.getRetryInterval()));
        } catch (InterruptedException e) {
            return;
        }
        synchronized (this) {
            if (!held.isEmpty()) {
                upload();
            }
        }
    }

    private static boolean post(OkHttpClient client, TrackerConfig config, List<JSONObject> batch) {
        try {
            JSONObject common = new JSONObject()
                    .put("cc", config.getCC()).put("cv", config.getCv()).put("devi", config.getDevi())
                    .put("lc", config.getLc()).put("logid", config.getLogId()).put("ndid", config.getNdid())
                    .put("oaid", config.getOaid()).put("smid", config.getSmid())
                    .put("source_info", config.getSourceInfo()).put("uid", config.getUid()).put("biz", config.getBiz());
            if (config.getExtras() != null) {
                for (Map.Entry<String, String> extra : config.getExtras().entrySet()) {
                    common.put(extra.getKey(), extra.getValue());
                }
            }
            JSONObject body = new JSONObject().put("common", common).put("events", new JSONArray(batch));
            Request request = new Request.Builder().url(config.getUploadUrl() + config.getMdPath())
                    .post(RequestBody.create(JSON, body.toString())).build();
            try (Response response = client.newCall(request).execute()) {
                return response.isSuccessful();
            }
        } catch (JSONException | IOException | IllegalArgumentException e) {
            Log.e(TAG, "upload failed", e);
            return false;
        }
    }
}
