package com.quavatro.meelivevideo.device_adapt;

/** Per-device settings of the engine. */
public class AdaptConfigMgr {
    private static final AdaptConfigMgr instance = new AdaptConfigMgr();

    private boolean supportCameraEffect = true;

    public static AdaptConfigMgr getInstance() {
        return instance;
    }

    /** Whether this device runs camera and editing effects (the editor's context). */
    public boolean getSupportCameraEffect() {
        return supportCameraEffect;
    }
}
