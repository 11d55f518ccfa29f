/*
 * Turns the engine's JSON log lines into tracking events sent through Trackers. reportStreamLog
 * reads the keyname field, lower-cases it, and routes the line to one of three builders: push
 * bitrate stats, a batch of player log entries, or player open timing. Any other keyname is
 * ignored. Each builder copies model fields into a track object, converts numbers to strings,
 * fills in fixed values and sends the result. One shared instance is reached through getInstance.
 */
package com.obronix.common.streamcomponent.stats;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.quavatro.ingkee.base.utils.text.StringUtils;
import com.quavatro.ingkee.tracker.Trackers;
import com.obronix.common.baselibcomponent.util.Singleton;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.streamcomponent.track.IpAddressManager;
import com.obronix.common.streamcomponent.track.TrackLiveStreamOpen;
import com.obronix.common.streamcomponent.track.TrackLiveStreamPlayerlog;
import com.obronix.common.streamcomponent.track.TrackLiveStreamPush;
import com.obronix.common.streamcomponent.track.model.LivePublishStatusModelStream;
import com.obronix.common.streamcomponent.track.model.PlayerOpenInfoModelStream;
import com.obronix.common.streamcomponent.track.model.PlayerStreamLogModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamTrackReporter {
    /**
     * create() supplies the reporter that the Singleton holder hands out from getInstance.
     */
    private static Singleton<StreamTrackReporter> instance = new Singleton<StreamTrackReporter>() {
        @Override
        protected StreamTrackReporter create() {
            return new StreamTrackReporter();
        }
    };

    /**
     * One Gson is reused for every conversion from a parsed JSON tree to a model class.
     */
    private Gson gson = new Gson();

    public static StreamTrackReporter getInstance() {
        return instance.get();
    }

    /**
     * 解析日志json数据, 并上传相应的埋点日志
     *
     * @param logJsonStr SDK输出的日志json
     */
    public void reportStreamLog(String logJsonStr) {
        // Null or empty input is dropped before any parsing.
        if (StringUtils.isEmpty(logJsonStr)) {
            return;
        }
        JsonParser parser = new JsonParser();
        JsonObject objJson = parser.parse(logJsonStr).getAsJsonObject();
        if (objJson == null || !objJson.has("keyname"))
            return;
        String key = objJson.get("keyname").getAsString();
        if (TextUtils.isEmpty(key))
            return;
        // Locale.ROOT keeps lower-casing independent of the device language, so keynames still
        // match the lowercase constants below.
        key = key.toLowerCase(Locale.ROOT);
        // For bitrate logs the value field holds a JSON document as a string. It is parsed a
        // second time, and that inner object, not the outer one, is mapped to the push model.
        if ("multimediasendbitrate".equals(key)) {
            if (!objJson.has("value")) {
                return;
            }
            String value = objJson.get("value").getAsString();
            if (TextUtils.isEmpty(value))
                return;
            objJson = parser.parse(value).getAsJsonObject();
            reportPush(gson.fromJson(objJson, LivePublishStatusModelStream.class));
        } else if ("playerlog".equals(key)) {
            // Only the keyname is matched case-insensitively. The array field must be named
            // exactly PlayerLog, and a missing or empty array sends nothing.
            if (!objJson.has("PlayerLog"))
                return;
            JsonArray array = objJson.get("PlayerLog").getAsJsonArray();
            if (array == null || array.size() < 1)
                return;

            ArrayList<PlayerStreamLogModel> logs = gson.fromJson(array, new TypeToken<ArrayList<PlayerStreamLogModel>>() {
            }.getType());

            reportPlayerLog(logs);
        } else if ("playeropeninfo".equals(key)) {
            // The whole log object, keyname included, is mapped straight to the open-info model.
            PlayerOpenInfoModelStream model = gson.fromJson(objJson, PlayerOpenInfoModelStream.class);
            reportPlayerOpen(model);
        }
    }

    private void reportPush(LivePublishStatusModelStream streamModel) {
        // The timestamp is the time of reporting, not a value taken from the log, and pk_fighting
        // is always sent as 0.
        TrackLiveStreamPush trackData = new TrackLiveStreamPush();
        trackData.live_id = streamModel.streamid;
        trackData.timestamp = System.currentTimeMillis() + "";
        trackData.bitrate = streamModel.bitrate + "";
        trackData.encoder = streamModel.encoder + "";
        trackData.connect = streamModel.connect + "";
        trackData.stream_type = streamModel.stream_type;
        trackData.server_ip = streamModel.server_ip;
        trackData.domain = streamModel.domain;
        trackData.resolution = streamModel.resolution;
        trackData.fps = streamModel.fps + "";
        trackData.delaytime = streamModel.delaytime + "";
        trackData.capturefps = streamModel.capturefps + "";
        trackData.expos_value = streamModel.exposure_value + "";
        trackData.expos_point = streamModel.exposure_point + "";
        trackData.custom = streamModel.custom + "";
        trackData.pk_fighting = "0";
        Trackers.getInstance().sendTrackData(trackData);
    }

    private void reportPlayerLog(ArrayList<PlayerStreamLogModel> logs) {
        if (logs == null || logs.size() < 1)
            return;
        // The address is fetched once per batch, and the same value goes into every entry. Each
        // entry in the list becomes its own track event with action 2 and live_type 0.
        String ip = IpAddressManager.getInstance().getIpAddress();
        for (PlayerStreamLogModel log : logs) {
            TrackLiveStreamPlayerlog trackData = new TrackLiveStreamPlayerlog();
            trackData.live_uid = "";
            trackData.live_id = log.id;
            trackData.live_type = "0";
            trackData.bitrate = log.bitrate + "";
            trackData.buf_d = log.buf_d + "";
            trackData.buf_t = log.buf_t + "";
            trackData.connect = log.conn + "";
            trackData.domain = log.domain;
            trackData.height = log.height + "";
            trackData.width = log.width + "";
            trackData.cip = ip;
            trackData.optimize = log.optimize + "";
            trackData.server = log.server;
            trackData.start_time = log.start + "";
            trackData.end_time = log.finish + "";
            trackData.status = log.status + "";
            trackData.pz_buff = log.pz_buff + "";
            trackData.pz_diff = log.pz_diff + "";
            trackData.stream_type = log.stream_type;
            trackData.enter = "";
            trackData.action = "2";
            trackData.player_buff = log.player_buff + "";
            trackData.custom = log.custom;
            Trackers.getInstance().sendTrackData(trackData);
        }
    }

    private void reportPlayerOpen(PlayerOpenInfoModelStream model) {
        String domain = "";
        String server = "";
        String detail_time = "";
        if (model != null) {
            domain = model.getDomain();
            server = model.getServer();
            detail_time = model.getDetail_time();
            if (TextUtils.isEmpty(domain)) domain = model.getDomain();
            if (TextUtils.isEmpty(server)) server = model.getServer();
            if (TextUtils.isEmpty(detail_time)) detail_time = model.getDetail_time();
        }
        // duration_ms comes from the all_time integer inside the detail_time JSON. For example, a
        // detail_time of {"all_time":350} gives "350". If detail_time is empty, is not valid JSON,
        // or lacks all_time, 0 is sent, with a printed stack trace for the two failure cases.
        int durationMs = 0;
        if (!TextUtils.isEmpty(detail_time)) {
            JSONObject json = null;
            try {
                json = new JSONObject(detail_time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json != null)
                try {
                    durationMs = json.getInt("all_time");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        TrackLiveStreamOpen trackModel = new TrackLiveStreamOpen();
        trackModel.domain = domain;
        // live_id is read from LiveCommonStorage rather than from the log, and live_type is fixed
        // at 1, unlike player log events, which use 0.
        trackModel.live_id = LiveCommonStorage.getLiveId();
        trackModel.duration_ms = durationMs + "";
        trackModel.live_type = "1";
        trackModel.enter = "";
        trackModel.server = server;
        trackModel.detail_time = detail_time;
        trackModel.click_to_start_duration_ms = "";
        Trackers.getInstance().sendTrackData(trackModel);
    }
}
