/*
 * Keeps one process-wide tracker whose settings can be swapped by calling initAutoTrack again.
 * Each call turns reporting off and starts a background fetch on ThreadPools.executor, and only
 * the fetch for the latest config may turn it back on. Resumed activities reach onPage through
 * PageCallbacks, which reads the config and flag from volatile fields without taking the lock. A
 * repeat call with the application it last registered on adds no second set of callbacks.
 */
package com.quavatro.ingkee.autotrack;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;
import com.quavatro.ingkee.tracker.model.LogType;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Automatic page tracking. initAutoTrack asks configUrl (GET appid, app_token, user_token) for the
 * app's settings; while their data.page is true, each activity that comes to the front is sent to
 * Trackers as an "auto_page" event with page = biz + the activity's class name. Until the settings
 * arrive, or when they can't be had, nothing is reported.
 */
public class AutoTrackManager {

    private static final AutoTrackManager instance = new AutoTrackManager();

    /**
     * Volatile because these are written in initAutoTrack or on a pool thread and read on the main
     * thread in onPage.
     */
    private volatile AutoTrackConfig config;
    private volatile boolean pageEnabled;
    private Application registeredOn;

    public static AutoTrackManager getInstance() {
        return instance;
    }

    public synchronized void initAutoTrack(Application application, AutoTrackConfig config) {
        this.config = config;
        // Reset so pages are not reported under the new config with a flag left over from an
        // earlier one, until its own settings arrive.
        pageEnabled = false;
        // A second PageCallbacks on the same application would report each resumed page twice.
        if (registeredOn != application) {
            application.registerActivityLifecycleCallbacks(new PageCallbacks());
            registeredOn = application;
        }
        // OkHttp's execute blocks, so the request runs off the calling thread; the config is
        // passed in so the reply can be matched with the init that asked for it.
        ThreadPools.executor.get().execute(() -> fetchSettings(config));
    }

    private void fetchSettings(AutoTrackConfig config) {
        // A null configUrl becomes "", which HttpUrl.parse rejects, so a null address and an
        // unparsable one both end here.
        HttpUrl url = HttpUrl.parse(config.configUrl == null ? "" : config.configUrl);
        if (url == null) {
            IKLog.w("AutoTrack: no valid configUrl, pages are not tracked");
            return;
        }
        Request request = new Request.Builder().url(url.newBuilder().addQueryParameter("appid", config.appid)
                .addQueryParameter("app_token", config.appToken)
                .addQueryParameter("user_token", config.userToken).build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject reply = new JSONObject(response.body().string());
            // Pages are on only when dm_error is exactly 0 and data.page is true; a missing
            // dm_error reads as -1 and a missing page reads as false.
            boolean page = reply.optInt("dm_error", -1) == 0 && reply.optJSONObject("data") != null
                    && reply.getJSONObject("data").optBoolean("page");
            // A slow fetch from an earlier init must not overwrite the flag of a later one, so its
            // result is dropped when the config has been replaced.
            if (config == this.config) {
                pageEnabled = page;
            }
        } catch (Exception e) {
            // A network error or a body that is not a JSON object leaves pageEnabled false.
            IKLog.w("AutoTrack: settings not fetched: " + e);
        }
    }

    private void onPage(Activity activity) {
        // Read once so the check and the fields below use the same config even if init replaces it
        // meanwhile.
        AutoTrackConfig config = this.config;
        if (!pageEnabled || config == null) {
            return;
        }
        Map<String, Object> fields = new HashMap<>();
        // Example: biz "live_" and activity class app.MainActivity give page
        // "live_app.MainActivity"; a null biz adds nothing.
        fields.put("page", (config.biz == null ? "" : config.biz) + activity.getClass().getName());
        fields.put("appid", config.appid);
        if (config.debuggable) {
            IKLog.d("AutoTrack: " + fields);
        }
        Trackers.getInstance().sendTrackData(fields, "auto_page", LogType.Action, false);
    }

    /**
     * Only onActivityResumed acts, so a page is counted each time it comes back to the front, not
     * just when it is created.
     */
    private final class PageCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            onPage(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
