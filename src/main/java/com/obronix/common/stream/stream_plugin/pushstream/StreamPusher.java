/*
 * Wraps a VideoManager that previews camera frames onto a Surface and pushes them to a stream
 * address, and keeps the preview and push state so both can be paused and resumed when the app
 * moves between background and foreground. The constructor checks the effects license, builds the
 * manager and registers a listener that passes each manager event code, with the texture id, to
 * the StreamEventListener. startPreview stores the address, binds the Surface and starts the
 * preview, while startPushStream sends to an address. becomeBackGround and becomeForeGround do
 * nothing until startPreview has been called, then use the isLiving, isPreviewing and resumeLive
 * flags to stop and later restart whichever stage was running.
 */
package com.obronix.common.stream.stream_plugin.pushstream;

import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.obronix.common.stream.stream_plugin.StreamEventListener;
import com.obronix.common.stream.stream_plugin.util.ContextUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class StreamPusher implements SDKToolkit.LogListener{

    public static final String TAG = "StreamPusher";

    public static final String BEAUTY_AUTH_KEY = "YOUR_BEAUTY_AUTH_KEY";

    public static final String VENUS_BEAUTY_TEMP_AUTH_KEY = "YOUR_VENUS_BEAUTY_TEMP_AUTH_KEY";
    public static final String VENUS_BEAUTY_AUTH_KEY = "YOUR_VENUS_BEAUTY_AUTH_KEY";

    public VideoManager mVideoManager;


    private static long mLastKeepLiveTime = 0;
    private static final int NETWORD_BAD_TIPS_GAP = 60 * 1000;


    /**
     * Last address given to startPreview or startPushStream; startPushStream compares against it
     * to decide whether a running push must be stopped first, and becomeForeGround reuses it.
     */
    private String mPushAdr;
    /**
     * Room id from the last startPushStream call, reused when pushing resumes in becomeForeGround.
     */
    private String mPushUserId;

    /**
     * Changed only by enableVideoMirror; initTexture turns the manager's front mirror on without
     * touching this flag, so getCameraMirror reports the last value set through enableVideoMirror.
     */
    private boolean mEnableVideoMirror = true;
    private long lastNetworkbadTime = -1;


    public StreamEventListener mStreamEventListener;

    public void setStreamEventListener(StreamEventListener streamEventListener) {
        mStreamEventListener = streamEventListener;
    }
    /**
     * Sent as textureId with every forwarded event; mWidth and mHeight are the view size that
     * startPreview passes to initTexture.
     */
    private long mTextureId;
    private final Surface mSurface;
    private int mWidth ,mHeight;


    /**
     * init runs at once and builds the manager from ContextUtil.getAppContext(), which stays null
     * until ContextUtil.setAppContext has been called.
     */
    public StreamPusher(Surface surface ,long textureId,int width,int height){
        mSurface = surface;
        mTextureId = textureId;
        mWidth = width;
        mHeight = height;
        init();
    }


    /**
     * init
     */
    private void init() {
        IKLog.i(TAG, "new VideoManager before");
        // The license check runs before the manager is constructed.
        VideoManager.ikcveffectsCheckLicense(VENUS_BEAUTY_AUTH_KEY);
        mVideoManager = new VideoManager(ContextUtil.getAppContext());
        IKLog.i(TAG, "new VideoManager after");

        mVideoManager.setEventListener(new TextureVideoEventListener(StreamPusher.this));
        // The front camera is chosen only when the device reports at least two cameras; otherwise
        // the manager's own default facing is kept.
        if (Camera.getNumberOfCameras() >= 2) {
            mVideoManager.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        mVideoManager.setBeautyMode(1);
    }

    /**
     * Holds the pusher through a WeakReference and ignores events once it has been collected.
     */
    private class TextureVideoEventListener implements VideoEvent.EventListener{

        private WeakReference<StreamPusher> activityWeakReference;


        TextureVideoEventListener(StreamPusher publishActivity){
            activityWeakReference = new WeakReference<>(publishActivity);
        }


        @Override
        public void onVideoEvent(int eventid) {
            if (activityWeakReference == null ){
                return;
            }
            final StreamPusher publishActivity = activityWeakReference.get();
            if (publishActivity == null ){
                return;
            }
            // Each event reaches the listener before the local handling below, as a map with the
            // keys textureId and eventCode; event 14 on texture 5 gives {textureId=5,
            // eventCode=14}.
            if (mStreamEventListener != null){
                Map<String ,Object> params = new HashMap<>();
                params.put("textureId",mTextureId);
                params.put("eventCode",eventid);
                mStreamEventListener.onPushStreamEvent(params);
            }
            // Only codes 14 and 108 get local handling; every other code is only forwarded.
            switch (eventid) {
                case 14:
                    publishActivity.finish();
                    break;
                case 108:
                    publishActivity.changeHighLiveAddr();
                    break;
                default:
                    break;
            }
        }
    }

    private void finish() {
    }


    private void changeHighLiveAddr() {
    }


    /**
     * audio volume
     */
    public int getVoicePower() {
        // Returns 0 when there is no manager.
        if (mVideoManager != null) {
            return mVideoManager.getVoicePower();
        }
        return 0;
    }


    public void setAudioStatus(boolean mute) {
        if (mVideoManager != null) {
            mVideoManager.setAudioMute(mute);
        }
    }

    /**
     * 开关摄像头
     */
    public void switchCameraFacing() {
        if (mVideoManager != null) {
            mVideoManager.switchCameraFacing();
        }
    }

    public int getCameraFacing() {
        if (mVideoManager != null) {
            return mVideoManager.getCameraFacing();
        }
        return 0;
    }

    /**
     * open front camera enable mirror
     */
    public boolean enableVideoMirror(boolean isMirror) {
        // Returns true only if setFrontMirror did not throw; the flag is stored before that call,
        // so it changes even when the call throws.
        boolean ret = false;
        try {
            if (mVideoManager != null) {
                mEnableVideoMirror = isMirror;
                mVideoManager.setFrontMirror(isMirror);
                ret = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * get current camera is mirror mode
     */
    public boolean getCameraMirror() {
        return mEnableVideoMirror;
    }

    public void setVideoState(boolean state, String url, String param) {
        if (mVideoManager != null) {
            mVideoManager.setSendPicture(state, url, param);
        }
    }


    /**
     * init video texture
     */
    public void initTexture(int width, int height) {
        // Without a Surface nothing is reset or bound.
        if (mSurface == null) {
            return;
        }
        mVideoManager.resetSenseTime();
        mVideoManager.initView(mSurface, width, height);
        // The front mirror is forced on each time the view is set up, whatever mEnableVideoMirror
        // holds.
        mVideoManager.setFrontMirror(true);
    }


    /**
     * 网络检测
     */
    public int getNetWorkChangeValue() {
        if (mVideoManager != null) {
            return mVideoManager.getNetWorkChangeValue();
        }
        return 0;
    }

    /**
     * get preview wh
     */
    public int[] getPreviewWH() {
        if (mVideoManager != null) {
            // Returns null, not an empty array, when there is no manager.
            return mVideoManager.getPreviewWH(1);
        }
        return null;
    }

    public void startPreview(String outUrl) {
        // userHasStart is set before any step can fail, so background and foreground handling
        // turns on even if the preview throws; isPreviewing is set only after every step has
        // succeeded.
        userHasStart = true;
        mPushAdr = outUrl;
        Log.i(TAG, "startPreview called." + isPreviewing);
        try {
            // The address goes to the manager before the view is set up and the preview starts.
            setUrlParameterBeforeStartPreview(mPushAdr);
            initTexture(mWidth, mHeight);
            mVideoManager.startPreview(null);
            mVideoManager.enableEffect(false);
            isPreviewing = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setUrlParameterBeforeStartPreview(String liveAddr) {
        mVideoManager.setUrlParameterBeforeStartPreview(liveAddr);
    }

    public void startPushStream(String outUrl, String roomId) {
        Log.i(TAG, "startSend called.");
        mPushUserId = roomId;
        // A null or empty address throws IllegalArgumentException, and by then mPushUserId has
        // already been overwritten.
        if (TextUtils.isEmpty(outUrl)) {
            throw new IllegalArgumentException("sending adr is null");
        }
        // The push counts as running if either the manager or the local flag says so.
        boolean isVideoManagerSending = mVideoManager.isSending() || isSending;
        // 之前正在send
        if (isVideoManagerSending && !TextUtils.isEmpty(mPushAdr) && !TextUtils.equals(outUrl, this.mPushAdr)) {
            IKLog.i(TAG, "switchSendAdr. adr:" + outUrl);
            if (mVideoManager.isSending()) {
                try {
                    mVideoManager.stopSend();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isSending = false;
            }
        }
        mPushAdr = outUrl;

        try {
            IKLog.i(TAG, "startSend. adr:" + outUrl);
            if (!TextUtils.isEmpty(mPushUserId)) {
                SDKToolkit.setUID(mPushUserId);
            }
            mVideoManager.startSend(outUrl, true);
            // Both flags are set only after startSend returns; an exception is printed and leaves
            // them as they were.
            isSending = true;
            isLiving = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void stopPreview() {
        Log.i(TAG, "stopPreview called." + isPreviewing);
        try {
            mVideoManager.stopPreview();
            isPreviewing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopSend() {
        Log.i(TAG, "stopSend .");
        // The flags are cleared before the manager call, so they read as stopped even if stopSend
        // throws, and that exception reaches the caller.
        if (mVideoManager.isSending() || isSending) {
            isSending = false;
            isLiving = false;
            mVideoManager.stopSend();
        }
    }

    /**
     * userHasStart turns on background and foreground handling, isLiving marks a successful push,
     * and resumeLive keeps across a background period the fact that pushing must restart.
     */
    private volatile boolean userHasStart = false;
    private volatile boolean isPreviewing = false;
    private volatile boolean isLiving = false;
    private boolean isSending;
    private volatile boolean resumeLive = false;

    public void becomeBackGround() {
        if (!userHasStart) {
            return;
        }

        // While live, only sending is stopped and the preview is left running; otherwise a running
        // preview is stopped.
        if (isLiving) {
            resumeLive = true;
            stopSend();
            return;
        } else if (isPreviewing) {
            stopPreview();
        }
    }

    public void becomeForeGround() {
        if (!userHasStart) {
            return;
        }

        // Pushing resumes only if it was live when the app went to the background. An empty
        // stored address makes that call throw out of this method.
        if (resumeLive && mPushAdr != null) {
            resumeLive = false;
            startPushStream(mPushAdr, mPushUserId);
            return;
        }
        // When nothing was live, the preview is restarted with the stored address, but only if it
        // is not already running.
        if (!isPreviewing) {
            startPreview(mPushAdr);
            return;
        }
    }

    /**
     * when exit release
     */
    public void release() {
        Log.i(TAG, "release .");
        // mVideoManager is not set to null here, so the null checks in the other methods still
        // pass afterwards.
        mVideoManager.release();
        //退出后调用销毁
        mVideoManager.finalRelease();
    }

    /**
     * Log lines delivered here are discarded.
     */
    @Override
    public void onSDKLog(String s) {

    }
}
