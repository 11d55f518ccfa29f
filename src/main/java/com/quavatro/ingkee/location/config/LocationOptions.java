package com.quavatro.ingkee.location.config;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of LocationManager. params is the JSON text that the location channel's init hands in;
 * parseParams takes its members of the same names into the fields.
 */
public class LocationOptions {

    public String params;

    public String apiKey;

    /** How long a fix is served from the cache, in ms; 0 asks for a new fix each time. */
    public long cacheDuration;

    /** 2 device sensors, 3 high accuracy, any other value battery saving. */
    public int mode = 3;

    public long interval = 2000;

    public long httpTimeout = 30000;

    public boolean needAddress = true;

    public boolean gpsFirst;

    /** Text that is no JSON object leaves the fields as they are. */
    public void parseParams() {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            apiKey = json.optString("apiKey", apiKey);
            cacheDuration = json.optLong("cacheDuration", cacheDuration);
            mode = json.optInt("mode", mode);
            interval = json.optLong("interval", interval);
            httpTimeout = json.optLong("httpTimeout", httpTimeout);
            needAddress = json.optBoolean("needAddress", needAddress);
            gpsFirst = json.optBoolean("gpsFirst", gpsFirst);
        } catch (JSONException e) {
            // not a JSON object: the defaults stay
        }
    }
}
