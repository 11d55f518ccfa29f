package com.wellara.conn.adapter.config;

import android.app.Application;

import com.obronix.common.serviceinfo.ServiceInfoStorage;
import com.wellara.conn.core.address.ConnAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The connection config: the server addresses and the heartbeat interval, fetched from the config
 * URL (reply {"dm_error": 0, "data": {"addrs": [{"host", "port"}], "heartbeat_ms"}}) when the
 * client first dials, and kept until the cache is cleared or init runs again.
 */
public class ConnConfigManager {

    public static final long DEFAULT_HEARTBEAT_MS = 30000;
    private static final int TIMEOUT_MS = 10000;
    private static final ConnConfigManager INSTANCE = new ConnConfigManager();

    private String configUrl;
    private String appKey = "";
    private long id;
    private List<ConnAddress> addresses;
    private volatile long heartbeatInterval = DEFAULT_HEARTBEAT_MS;

    public static ConnConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sets where the config comes from. The Flutter path gives the config URL and the session id,
     * the native path the app key and the uid; a source with "://" is the URL, any other is the app
     * key, sent with the request with the id to the service table's CONN_CONFIG URL. The cached
     * config is dropped.
     */
    public synchronized void init(Application application, String source, long id) {
        if (source != null && source.contains("://")) {
            configUrl = source;
        } else {
            appKey = source == null ? "" : source;
            configUrl = ServiceInfoStorage.getUrl("CONN_CONFIG");
        }
        this.id = id;
        clearCache();
    }

    public synchronized void clearCache() {
        addresses = null;
    }

    /** The server addresses; fetches the config on first use (blocking: call it off the main thread). */
    public synchronized List<ConnAddress> getAddresses() throws IOException, JSONException {
        if (addresses == null && configUrl != null) {
            fetch();
        }
        return addresses == null ? Collections.emptyList() : addresses;
    }

    public long getHeartbeatInterval() {
        return heartbeatInterval;
    }

    private void fetch() throws IOException, JSONException {
        String url = configUrl + (configUrl.contains("?") ? "&" : "?") + "appkey="
                + URLEncoder.encode(appKey, "UTF-8") + "&id=" + id;
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setConnectTimeout(TIMEOUT_MS);
        http.setReadTimeout(TIMEOUT_MS);
        String text;
        try (InputStream in = http.getInputStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            http.disconnect();
        }
        JSONObject reply = new JSONObject(text);
        if (reply.optInt("dm_error", -1) != 0) {
            throw new IOException("connection config refused: " + reply.optString("error_msg"));
        }
        JSONObject data = reply.getJSONObject("data");
        JSONArray list = data.getJSONArray("addrs");
        List<ConnAddress> found = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject address = list.getJSONObject(i);
            found.add(new ConnAddress(address.getString("host"), address.getInt("port")));
        }
        heartbeatInterval = data.optLong("heartbeat_ms", DEFAULT_HEARTBEAT_MS);
        addresses = found;
    }
}
