package com.obronix.common.serviceinfo;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The service table of the asset service_info.json: a base address, the app key and a path for
 * each URL key. The system property serviceinfo.base, when set, replaces the asset's base.
 */
public class ServiceInfoStorage {

    public static final String ASSET = "service_info.json";
    public static final String BASE_PROPERTY = "serviceinfo.base";

    private static volatile String base;
    private static volatile String appKey;
    private static volatile Map<String, String> paths = Collections.emptyMap();

    public static void load(Context context) throws IOException {
        try (InputStream in = context.getAssets().open(ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONObject table = new JSONObject(out.toString("UTF-8"));
            JSONObject urls = table.getJSONObject("urls");
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = urls.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, urls.getString(key));
            }
            base = table.getString("base");
            appKey = table.getString("appkey");
            paths = map;
        } catch (org.json.JSONException e) {
            throw new IOException("bad " + ASSET, e);
        }
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getUrl(String key) {
        String path = key == null ? null : paths.get(key);
        if (path == null) {
            return null;
        }
        return System.getProperty(BASE_PROPERTY, base) + path;
    }
}
