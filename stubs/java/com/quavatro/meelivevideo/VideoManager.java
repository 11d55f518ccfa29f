// Stand-in for the media engine's publisher (camera, encoder, RTMP push and the beauty and effects
// engines), which is native code and a device: it keeps the state the calls leave (previewing,
// pushing, mute, mirror, camera facing, beauty values) and lets the start or a test fire the event
// codes the app switches on, set the network and microphone readings, and emit SDK log lines. The
// effects licence check always refuses, so the licensed features (filter 2, face reshape 4, the
// SenseTime beauty) report unsupported.
package com.quavatro.meelivevideo;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

import com.quavatro.meelivevideo.utilities.SDKToolkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import sdk.beauty.BeautyManager;

public class VideoManager {

    private static final List<VideoManager> LIVE = new CopyOnWriteArrayList<>();
    private static volatile boolean sdkLogStarted;
    private static volatile String maiDianUploadDomain;

    private VideoEvent.EventListener eventListener;
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean frontMirror;
    private Surface surface;
    private int viewWidth;
    private int viewHeight;
    private int screenWidth;
    private int screenHeight;
    private String urlParameter;
    private boolean previewing;
    private boolean sending;
    private String sendUrl;
    private boolean sendPicture;
    private String sendPicturePath;
    private String sendPictureWord;
    private boolean audioMute;
    private boolean released;
    private int netWorkChangeValue;
    private int voicePower;
    private int beautyMode;
    private boolean beautyEnabled;
    private boolean effectEnabled;
    private boolean beauty20Enabled;
    private final float[] paramBeauty = new float[5];
    private final float[] paramFaceReshape = new float[10];
    private final int[] beautyParam = new int[4];
    private final float[] stBeauty = new float[3];
    private float beautyWhite20;
    private float beautySmooth20;
    private final float[] beautyReshape20 = new float[8];
    private final Map<Integer, String> resourcePaths = new HashMap<>();
    private final BeautyManager beautyManager = new BeautyManager();

    public VideoManager(Context context) {
        LIVE.add(this);
    }

    // ---- the engine's statics ----

    /** The effects licence is checked by the vendor's server, which is not here: always refused. */
    public static boolean ikcveffectsCheckLicense(String license) {
        return false;
    }

    public static boolean isSupportSTBeautyForLiving(Context context) {
        return ikcveffectsCheckLicense(null);
    }

    public static void setMaiDianUploadDomain(String domain) {
        maiDianUploadDomain = domain;
    }

    public static String getMaiDianUploadDomain() {
        return maiDianUploadDomain;
    }

    /** From here on the engine's log lines reach SDKToolkit's listeners. */
    public static void startSDKLog() {
        sdkLogStarted = true;
    }

    /** The engine writes a log line (JSON); dropped until startSDKLog. */
    public static boolean emitSDKLog(String json) {
        if (!sdkLogStarted) {
            return false;
        }
        SDKToolkit.postSDKLog(json);
        return true;
    }

    /** The publishers that are not released yet, oldest first. */
    public static List<VideoManager> live() {
        return new ArrayList<>(LIVE);
    }

    // ---- the device's side: what the start or a test makes happen ----

    public void fireEvent(int eventCode) {
        VideoEvent.EventListener listener = eventListener;
        if (listener != null) {
            listener.onVideoEvent(eventCode);
        }
    }

    public void setNetWorkChangeValue(int value) {
        netWorkChangeValue = value;
    }

    public void setMicrophoneLevel(int level) {
        voicePower = level;
    }

    // ---- camera and preview ----

    public void setEventListener(VideoEvent.EventListener listener) {
        eventListener = listener;
    }

    public void setCameraFacing(int facing) {
        cameraFacing = facing;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public void switchCameraFacing() {
        cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void setFrontMirror(boolean mirror) {
        frontMirror = mirror;
    }

    public boolean isFrontMirror() {
        return frontMirror;
    }

    /** Resets the SenseTime beauty's frame clock; without the licence there is nothing to reset. */
    public void resetSenseTime() {
    }

    public void initView(Surface surface, int width, int height) {
        this.surface = surface;
        viewWidth = width;
        viewHeight = height;
    }

    public void setNewScWH(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /** The camera's preview size for an output level, height first: {720, 1280} for level 1. */
    public int[] getPreviewWH(int level) {
        return level <= 0 ? new int[]{540, 960} : level == 1 ? new int[]{720, 1280} : new int[]{1080, 1920};
    }

    public void setUrlParameterBeforeStartPreview(String url) {
        urlParameter = url;
    }

    /** Previews into the view's surface; without one the camera has nowhere to draw. */
    public void startPreview(Camera.PreviewCallback callback) {
        previewing = surface != null && !released;
    }

    public void stopPreview() {
        previewing = false;
    }

    public void destroySurfaceView() {
        surface = null;
        previewing = false;
    }

    // ---- sending ----

    public void startSend(String url, boolean sendPicture) {
        if (released) {
            return;
        }
        sendUrl = url;
        sending = true;
    }

    public void stopSend() {
        sending = false;
    }

    public boolean isSending() {
        return sending;
    }

    /** Only the ZEGO path takes the four-level beauty call; this engine pushes over RTMP. */
    public boolean isZegoSending() {
        return false;
    }

    public void setSendPicture(boolean sendPicture, String path, String word) {
        this.sendPicture = sendPicture;
        sendPicturePath = path;
        sendPictureWord = word;
    }

    public int getNetWorkChangeValue() {
        return netWorkChangeValue;
    }

    /** The microphone's level while capturing; 0 when muted or when nothing is captured. */
    public int getVoicePower() {
        return audioMute || !(previewing || sending) ? 0 : voicePower;
    }

    public void setAudioMute(boolean mute) {
        audioMute = mute;
    }

    public void release() {
        sending = false;
        previewing = false;
        released = true;
    }

    public void finalRelease() {
        eventListener = null;
        LIVE.remove(this);
    }

    // ---- beauty ----

    public void setBeautyMode(int mode) {
        beautyMode = mode;
    }

    public void enableBeauty(boolean enable) {
        beautyEnabled = enable;
    }

    public void enableEffect(boolean enable) {
        effectEnabled = enable;
    }

    /** 0 filter, 1 smooth, 2 white, 3 sharpen, 4 tone; values 0..1. */
    public void setParamBeauty(int type, float value) {
        paramBeauty[type] = value;
    }

    public void setParamFaceReshape(int type, float value) {
        paramFaceReshape[type] = value;
    }

    public void setBeautyParam(int smooth, int tone, int white, int sharp) {
        beautyParam[0] = smooth;
        beautyParam[1] = tone;
        beautyParam[2] = white;
        beautyParam[3] = sharp;
    }

    public void setSTBeauty(float red, float yellow, float other) {
        stBeauty[0] = red;
        stBeauty[1] = yellow;
        stBeauty[2] = other;
    }

    public void setBeautyWhite20(float value) {
        beautyWhite20 = value;
    }

    public void setBeautySmooth20(float value) {
        beautySmooth20 = value;
    }

    public void setBeautyReshape20(int type, float value) {
        beautyReshape20[type] = value;
    }

    public void setEnableBeauty20(boolean enable) {
        beauty20Enabled = enable;
    }

    /** Filter (2) and face reshape (4) need the effects licence, which is refused. */
    public boolean isSupport(int feature) {
        return (feature == 2 || feature == 4) ? ikcveffectsCheckLicense(null) : false;
    }

    public void loadResourcePath(int type, String path) {
        resourcePaths.put(type, path);
    }

    public BeautyManager getBeautyManager() {
        return beautyManager;
    }

    // ---- what the stand-in holds, for the beauty panel, the start and tests ----

    public boolean isPreviewing() {
        return previewing;
    }

    public boolean isReleased() {
        return released;
    }

    public String getSendUrl() {
        return sendUrl;
    }

    public String getUrlParameter() {
        return urlParameter;
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    public boolean isSendPicture() {
        return sendPicture;
    }

    public String getSendPicturePath() {
        return sendPicturePath;
    }

    public int getBeautyMode() {
        return beautyMode;
    }

    public boolean isBeautyEnabled() {
        return beautyEnabled;
    }

    public boolean isEffectEnabled() {
        return effectEnabled;
    }

    public boolean isBeauty20Enabled() {
        return beauty20Enabled;
    }

    public float getParamBeauty(int type) {
        return paramBeauty[type];
    }

    public float getParamFaceReshape(int type) {
        return paramFaceReshape[type];
    }

    public int[] getBeautyParam() {
        return beautyParam.clone();
    }

    public float[] getSTBeauty() {
        return stBeauty.clone();
    }

    public float getBeautyWhite20() {
        return beautyWhite20;
    }

    public float getBeautySmooth20() {
        return beautySmooth20;
    }

    public float getBeautyReshape20(int type) {
        return beautyReshape20[type];
    }

    public String getResourcePath(int type) {
        return resourcePaths.get(type);
    }
}
