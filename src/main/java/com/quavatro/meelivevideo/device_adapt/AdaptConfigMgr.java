package com.quavatro.meelivevideo.device_adapt;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** Per-device settings of the engine. */
public class AdaptConfigMgr {
    private static final AdaptConfigMgr instance = new AdaptConfigMgr();

    private volatile Context context;
    private volatile boolean supportCameraEffect = true;

    public static AdaptConfigMgr getInstance() {
        return instance;
    }

    public AdaptConfigMgr setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        return this;
    }

    /**
     * Fills the settings from a device config such as {"camera_effect": false}; null (no config
     * for this device) or a flag it does not name keeps the default.
     */
    public void initCache(String deviceConfig) {
        if (deviceConfig == null) {
            return;
        }
        try {
            supportCameraEffect = new JSONObject(deviceConfig).optBoolean("camera_effect", supportCameraEffect);
        } catch (JSONException e) {
            android.util.Log.e("AdaptConfigMgr", "device config is not JSON: " + deviceConfig);
        }
    }

    /** Whether this device runs camera and editing effects (the editor's context). */
    public boolean getSupportCameraEffect() {
        return supportCameraEffect;
    }
}
