/*
 * Trackers builds each track event as a JSON object and either posts it straight away or queues it
 * in a shared in-memory batch that a timer drains. The object form of sendTrackData turns the
 * annotated instance into a field map and passes it to the map form. The map form stamps the event
 * id, type, time and common fields onto the map, then hands the event to the thread pool or
 * appends it to the batch. flush copies and empties the batch, and post sends a list of events in
 * one request, putting the events back at the front of the batch when the request fails. The batch
 * is guarded by locking on the list itself, and config and client are volatile because init,
 * senders and the timer thread each use them.
 */
package com.quavatro.ingkee.tracker;

import android.app.Application;

import com.google.gson.Gson;
import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.annotation.Track;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends track events to the config's upload URL as JSON: {"biz", "md_path", "events": [...]}, each
 * event with md_eid, md_etype, md_time, its own fields and the common fields read when it is made.
 * A real-time event is posted at once; the others wait in a batch posted every retry interval.
 * Events whose post fails (no reply, or an HTTP error) go again with the next batch. Events made
 * before init are dropped.
 */
public class Trackers {

    private static final Trackers instance = new Trackers();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    private final List<JSONObject> batch = new ArrayList<>();
    /**
     * Each method reads this into a local once, so one event or one upload sees a single config
     * even if init replaces it at the same time.
     */
    private volatile TrackerConfig config;
    private volatile OkHttpClient client;
    private ScheduledExecutorService timer;

    public static Trackers getInstance() {
        return instance;
    }

    /** A later init replaces the config; the batch interval stays the first one. */
    public synchronized void init(Application application, TrackerConfig config) {
        OkHttpClient given = config.getOkHttpClient();
        client = given != null ? given : new OkHttpClient();
        this.config = config;
        // The timer is made on the first init only, so a later init keeps the first interval.
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "trackers");
                // The thread is a daemon, so the timer does not keep the process alive.
                thread.setDaemon(true);
                return thread;
            });
            // A zero or negative interval would make scheduleWithFixedDelay throw; for example, 0
            // becomes 1 second here.
            long interval = Math.max(1, config.getRetryInterval());
            timer.scheduleWithFixedDelay(this::flush, interval, interval, TimeUnit.SECONDS);
        }
    }

    /** Sends an instance of a class annotated with @Track: its fields are the event's fields. */
    public void sendTrackData(Object data) {
        Track track = data == null ? null : data.getClass().getAnnotation(Track.class);
        if (track == null) {
            IKLog.w("Trackers: not a @Track event, dropped: " + data);
            return;
        }
        // The Gson round trip yields plain JSON-like values, and with Gson's default mapping
        // numbers come back as Double, so an int field 3 is sent as 3.0.
        Map<String, Object> fields = GSON.fromJson(GSON.toJson(data), HashMap.class);
        sendTrackData(fields, track.md_eid(), track.md_etype(), track.isRealTime());
    }

    public void sendTrackData(Map<String, Object> fields, String eid, String etype, boolean realTime) {
        TrackerConfig config = this.config;
        if (config == null) {
            IKLog.w("Trackers: event " + eid + " before init, dropped");
            return;
        }
        final JSONObject event;
        try {
            // The common fields are put after the event's own fields, so an event field named like
            // one of them (for example uid) is overwritten, and extras are put last and override
            // both. Putting a null value removes the key, so a null smid leaves smid out.
            event = new JSONObject(fields == null ? new HashMap<String, Object>() : fields)
                    .put("md_eid", eid).put("md_etype", etype).put("md_time", System.currentTimeMillis())
                    .put("cc", config.getCC()).put("cv", config.getCv()).put("devi", config.getDevi())
                    .put("lc", config.getLc()).put("logid", config.getLogId()).put("ndid", config.getNdid())
                    .put("oaid", config.getOaid()).put("smid", config.getSmid())
                    .put("source_info", config.getSourceInfo()).put("uid", config.getUid());
            if (config.getExtras() != null) {
                for (Map.Entry<String, String> extra : config.getExtras().entrySet()) {
                    event.put(extra.getKey(), extra.getValue());
                }
            }
        } catch (JSONException e) {
            IKLog.e("Trackers: event " + eid + " dropped: " + e);
            return;
        }
        if (config.isDebuggable()) {
            IKLog.d("Trackers: " + event);
        }
        if (realTime) {
            // A real-time event skips the batch, but it still joins the batch if its post fails.
            ThreadPools.executor.get().execute(() -> post(Collections.singletonList(event)));
        } else {
            synchronized (batch) {
                batch.add(event);
            }
        }
    }

    private void flush() {
        List<JSONObject> events;
        // The batch is copied and cleared under the lock, so the network call below runs without
        // holding it and senders are not blocked meanwhile.
        synchronized (batch) {
            if (batch.isEmpty()) {
                return;
            }
            events = new ArrayList<>(batch);
            batch.clear();
        }
        post(events);
    }

    private void post(List<JSONObject> events) {
        // post only runs after init, because events are made only once config is set and the timer
        // starts inside init.
        TrackerConfig config = this.config;
        try {
            JSONObject body = new JSONObject().put("biz", config.getBiz()).put("md_path", config.getMdPath())
                    .put("events", new JSONArray(events));
            Request request = new Request.Builder().url(config.getUploadUrl())
                    .post(RequestBody.create(JSON, body.toString())).build();
            // try-with-resources closes the response, releasing its connection, on both the
            // success and the error path.
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    return;
                }
                IKLog.w("Trackers: upload answered HTTP " + response.code());
            }
        } catch (Exception e) {
            IKLog.w("Trackers: upload failed: " + e);
        }
        synchronized (batch) {
            // Failed events go in at index 0, ahead of events queued during the attempt, so they
            // are sent again in their original order.
            batch.addAll(0, events);
        }
    }
}
