package com.quavatro.meelivevideo.device_adapt;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-device flags of the engine, worked out once from the device (or from a device config that
 * the caller hands in) and kept for the engine's features to read.
 */
public class AdaptConfigMgr {
    private static final AdaptConfigMgr INSTANCE = new AdaptConfigMgr();

    private volatile Context context;
    private volatile boolean supportCameraEffect;

    public static AdaptConfigMgr getInstance() {
        return INSTANCE;
    }

    public AdaptConfigMgr setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        return this;
    }

    /**
     * Fills the flags: a device config such as {"camera_effect": false} wins where it names a flag;
     * otherwise (or with null) the camera effects follow whether the device has a camera.
     */
    public void initCache(String deviceConfig) {
        Context current = context;
        boolean hasCamera = current != null
                && current.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        try {
            supportCameraEffect = deviceConfig == null ? hasCamera
                    : new JSONObject(deviceConfig).optBoolean("camera_effect", hasCamera);
        } catch (JSONException e) {
            supportCameraEffect = hasCamera;
        }
    }

    public boolean getSupportCameraEffect() {
        return supportCameraEffect;
    }
}
