/*
 * load fills three static fields from the asset, and getAppKey and getUrl only read them. Before a
 * successful load, getUrl returns null for every key and getAppKey returns null.
 */
package com.obronix.common.serviceinfo;

import android.content.Context;

import com.wellara.core.framework.CoreFramework;

import org.json.JSONObject;

import java.io.IOException;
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
        try {
            JSONObject table = new JSONObject(CoreFramework.readAsset(context, ASSET));
            JSONObject urls = table.getJSONObject("urls");
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = urls.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, urls.getString(key));
            }
            // The URL map is built before any field is set, so a malformed urls object leaves the
            // old values. The map is swapped in whole, last.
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
        // A null or unknown key gives null rather than a partial address.
        String path = key == null ? null : paths.get(key);
        if (path == null) {
            return null;
        }
        // The property is read on each call, so setting it later affects later lookups. Base and
        // path are joined with no separator added: base "b/" and path "x" give "b/x".
        return System.getProperty(BASE_PROPERTY, base) + path;
    }
}
