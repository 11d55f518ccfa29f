/*
 * Wraps one VideoManager to run camera preview, beauty filters and live stream sending, and passes
 * its SDK events on to a list of StreamEventListener objects. A typical run is: the constructor or
 * setUrlParameter creates the VideoManager, initPreview binds a Surface, startPushStream starts
 * sending along with a 10-second network poll, and stopStreaming, reset or release tear things
 * down. Nearly every public method does nothing while the VideoManager is null, which is the state
 * after release until setUrlParameter, or initPreview with a non-null surface, creates a new one.
 * The pushing flag is set on start and cleared only by reset, so isPushing can stay true after
 * stopStreaming. restartPushStream works together with onVideoEvent: its callback fires on the
 * next 4096 event and is then cleared.
 */
package com.obronix.common.streamcomponent.stream.pushstream;

import android.content.Context;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.Surface;
import android.widget.Toast;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;
import com.obronix.common.streamcomponent.api.entity.StreamEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import sdk.beauty.BeautyManager;

/**
 * 管理类
 */
public class PushStreamManager implements VideoEvent.EventListener {
    private static final String TAG = "a";

    private Context context;
    private VideoManager videoManager;

    private String pushStreamUrl; // 推流地址

    /**
     * The network-poll subscription from startWifiMonitor; it is replaced on each start and ended
     * by cancelTimer, which release also calls.
     */
    private Subscription timerSubscription;

    /**
     * Set when startPushStream hands a URL to the SDK and cleared only in reset; isPushing ORs it
     * with the SDK's own isSending.
     */
    private boolean pushing = false;

    /**
     * A plain ArrayList with no duplicate check. The interval callback walks it on RxJava's timer
     * thread while add and remove may run elsewhere, and release clears it.
     */
    private List<StreamEventListener> listeners = new ArrayList<>();

    /**
     * Cached mirror state; only setFrontMirror updates it. initPreview sets mirroring on the SDK
     * directly without touching this field.
     */
    private boolean frontMirror = true;

    private Surface surface;

    /**
     * Set by restartPushStream. The next 4096 event calls it once with true and then clears it.
     */
    private Action1<Boolean> stopCallback;

    /**
     * The last uid passed to startPushStream, which restartPushStream sends again.
     */
    private String uid;

    /**
     * The VideoManager is created here; after release() it is null, and the next setUrlParameter
     * or initPreview creates a new one.
     */
    public PushStreamManager(Context context, int videoWidth, boolean keepRatio) {
        this.context = context;
        createVideoManager();
    }

    /**
     * Does nothing when no timer was started or it is already unsubscribed, so repeated calls are
     * harmless.
     */
    private void cancelTimer() {
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
    }

    /**
     * Uses the global app context rather than the constructor's context, and registers this object
     * so SDK codes reach onVideoEvent. Camera facing 1 is chosen only on devices reporting two or
     * more cameras; otherwise the SDK default stays.
     */
    private void createVideoManager() {
        IKLog.i(TAG, "new VideoManager before", new Object[0]);
        videoManager = new VideoManager(NvwaGlobalContext.getAppContext());
        IKLog.i(TAG, "new VideoManager after", new Object[0]);
        videoManager.setEventListener(this);
        if (Camera.getNumberOfCameras() >= 2) {
            videoManager.setCameraFacing(1);
        }
    }

    /**
     * Cancels any earlier poll first, so only one interval runs. Every 10 seconds it reads
     * getNetWorkChangeValue; at 30 or more each listener gets onWifiQulityBad and then
     * onBehaviorStatusChange(3). For example, 45 triggers both calls and 29 triggers nothing.
     * stopStreaming leaves this poll running.
     */
    private void startWifiMonitor() {
        cancelTimer();
        timerSubscription = Observable.interval(10L, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                if (videoManager != null) {
                    int mWifiValue = videoManager.getNetWorkChangeValue();
                    IKLog.i(TAG, "mWifiValue= " + mWifiValue, new Object[0]);
                    if (mWifiValue >= 30) {
                        for (StreamEventListener listener : listeners) {
                            listener.onWifiQulityBad();
                            listener.onBehaviorStatusChange(3);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns null when there is no VideoManager, so callers must check before indexing the array.
     */
    public int[] getPreviewSize() {
        if (videoManager == null) {
            return null;
        }
        return videoManager.getPreviewWH(1);
    }

    /**
     * 美颜开关
     *
     *  @param enabled 是否开启
     */
    public void setBeautyEnabled(boolean enabled) {
        // Without a VideoManager nothing changes. Enabling writes four fixed beauty values, plus
        // two face-reshape values when feature 4 is supported; disabling writes zero to the same
        // slots. A later enable therefore restores these fixed values, not ones set earlier
        // through setBeautyParam.
        if (videoManager != null) {
            if (enabled) {
                videoManager.setParamBeauty(2, 0.46f);
                videoManager.setParamBeauty(1, 0.5f);
                videoManager.setParamBeauty(3, 0.16f);
                videoManager.setParamBeauty(4, 0.52f);
                if (isFeatureSupported(4)) {
                    videoManager.setParamFaceReshape(0, 0.5f);
                    videoManager.setParamFaceReshape(1, 0.5f);
                } else {
                    IKLog.i(TAG, "该机型不支持瘦脸", new Object[0]);
                }
            } else {
                videoManager.setParamBeauty(2, 0f);
                videoManager.setParamBeauty(1, 0f);
                videoManager.setParamBeauty(3, 0f);
                videoManager.setParamBeauty(4, 0f);
                if (isFeatureSupported(4)) {
                    videoManager.setParamFaceReshape(0, 0f);
                    videoManager.setParamFaceReshape(1, 0f);
                } else {
                    IKLog.i(TAG, "该机型不支持瘦脸", new Object[0]);
                }
            }
            // Beauty mode 1 is applied on both paths before enableBeauty switches the filter on or
            // off.
            videoManager.setBeautyMode(1);
            videoManager.enableBeauty(enabled);
        }
    }

    /**
     * 视频是否在直播
     *
     * @return true为正在直播, 否则false
     */
    public boolean isPushing() {
        return pushing || (videoManager != null && videoManager.isSending());
    }

    /**
     * 停止推流
     */
    public void stopStreaming() {
        // Sending is stopped only if active, but the preview is always stopped. The poll timer,
        // the pushing flag and the listeners are left as they are.
        if (null == videoManager) return;
        if (videoManager.isSending()) {
            videoManager.stopSend();
        }
        videoManager.stopPreview();
    }

    /**
     * 释放所有资源
     */
    void release() {
        // Listeners are dropped here, so anything that wants events after release or reset must
        // register again.
        cancelTimer();
        surface = null;
        listeners.clear();
        if (videoManager != null) {
            // Sending stops before the preview, and both stop before the SDK's three release
            // calls.
            if (videoManager.isSending()) {
                videoManager.stopSend();
            }

            videoManager.stopPreview();

            videoManager.release();
            videoManager.finalRelease();
            videoManager.destroySurfaceView();

            // Once this is null, the getters return their fallbacks (null or 0) and the setters do
            // nothing until a new VideoManager is created.
            videoManager = null;
        }
    }

    public void startPreview() {
        if (videoManager != null) {
            videoManager.startPreview(null);
        }
    }

    public void stopPreview() {
        if (videoManager != null) {
            videoManager.stopPreview();
        }
    }

    public void reset() {
        // Clearing the flag before release lets isPushing become false once the VideoManager is
        // gone.
        pushing = false;
        release();
    }

    public void switchCamera() {
        if (videoManager != null) {
            videoManager.switchCameraFacing();
        }
    }

    public boolean isFrontMirror() {
        return frontMirror;
    }

    /**
     * 视频sdk消息回调
     *
     * @param eventCode 事件code
     */
    @Override
    public void onVideoEvent(int eventCode) {
        IKLog.i("PushStreamManager_onVideoEvent", "eventCode = " + eventCode, new Object[0]);
        // Codes other than the five below are only logged.
        switch (eventCode) {
            case 5:
                for (StreamEventListener listener : listeners) {
                    listener.onStreamBuffering();
                }
                break;
            case 6:
                for (StreamEventListener listener : listeners) {
                    listener.onStreamContinue();
                }
                break;
            case 14:
                // Listeners are notified before reset, because reset clears the list and running
                // it first would leave no one to notify.
                Toast.makeText(context, "相机打开失败！", Toast.LENGTH_SHORT).show();
                for (StreamEventListener listener : listeners) {
                    listener.onOpenCameraFail();
                }
                reset();
                break;
            case 602:
                for (StreamEventListener listener : listeners) {
                    listener.onFirstVideoFrame();
                }
                break;
            case 4096:
                // The live id is read only for the log line below.
                String liveId = LiveCommonStorage.getLiveId();
                for (StreamEventListener listener : listeners) {
                    listener.onKeepAlive();
                }
                // Completes a pending restartPushStream exactly once; clearing the field keeps
                // later heartbeats from calling it again.
                if (stopCallback != null) {
                    stopCallback.call(true);
                    stopCallback = null;
                }
               IKLog.i(TAG, "发送推流心跳，liveId = " + liveId, new Object[0]);
                break;
            default:
        }
    }


    /**
     * 初始化预览view
     */
    public void initPreview(Surface surface, int width, int height) {
        try {
            // The surface is stored even when it is null. A missing VideoManager is created only
            // for a non-null surface, and either being null ends the method.
            this.surface = surface;
            if (null == videoManager && null != surface) {
                createVideoManager();
            }
            if (null == videoManager || null == this.surface) {
                return;
            }
            int videoW = 0;
            int videoH = 0;
            // A size is passed only when both sides are non-zero; for example, 720×0 becomes 0×0.
            if (width != 0 && height != 0) {
                videoW = width;
                videoH = height;
            }

            VideoManager.isSupportSTBeautyForLiving(NvwaGlobalContext.getAppContext());
            // Each call resets the SDK and then applies mirroring and beauty mode 1 again, so
            // those settings return to these values whenever the preview is rebound.
            videoManager.resetSenseTime();
            videoManager.initView(this.surface, videoW, videoH);
            videoManager.setFrontMirror(true);
            setBeautyMode(1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCameraFacing() {
        if (videoManager != null) {
            return videoManager.getCameraFacing();
        }
        // 0 is the fallback when no VideoManager exists.
        return 0;
    }

    public void setBeautyMode(int mode) {
        if (videoManager != null) {
            videoManager.setBeautyMode(mode);
        }
    }

    public void setFrontMirror(boolean mirror) {
        if (videoManager != null) {
            // The cached flag changes only when the SDK call is made, keeping isFrontMirror in
            // line with what was last applied.
            videoManager.setFrontMirror(mirror);
            frontMirror = mirror;
        }
    }

    public void setAudioMute(boolean mute) {
        if (videoManager != null) {
            videoManager.setAudioMute(mute);
        }
    }

    public void setFaceReshape(int mode, float param) {
        if (videoManager != null) {
            videoManager.setParamFaceReshape(mode, param);
        }
    }

    public void removeListener(StreamEventListener listener) {
        // Removes only the first matching entry if the same listener was added twice.
        listeners.remove(listener);
    }

    public void enableEffect(boolean enabled) {
        if (videoManager != null) {
            videoManager.enableEffect(enabled);
        }
    }

    /**
     * 回调主播当前状态
     *
     * @param status 状态码
     */
    public void notifyBehaviorStatus(int status) {
        // Lets outside code send a status through the same callback the network poll uses with
        // status 3.
        for (StreamEventListener listener : listeners) {
            listener.onBehaviorStatusChange(status);
        }
    }

    /**
     * 启动推流
     *
     * @param url 推流地址
     */
    public void startPushStream(String url, String uid, boolean sendPic) {
        // A null or empty URL returns before anything is stored.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The URL and uid are kept even when the start below is refused, so restartPushStream
        // reuses this uid.
        pushStreamUrl = url;
        this.uid = uid;
        // Sending starts only with a VideoManager that is not already sending; otherwise the error
        // branch is logged and nothing starts.
        if (videoManager != null && !videoManager.isSending()) {
            pushing = true;

            // The SDK UID is set only for a non-empty uid; otherwise any earlier value is left in
            // place.
            if(!TextUtils.isEmpty(uid)) {
                SDKToolkit.setUID(uid);
            }

            videoManager.startSend(pushStreamUrl, sendPic);
            IKLog.i(TAG, "[startPushStream] mVideoManager.startSend，mPushStreamUrl = " + pushStreamUrl, new Object[0]);
            // This restarts the poll; a previous timer is cancelled inside startWifiMonitor.
            startWifiMonitor();
        } else {
            IKLog.e(TAG, "[startPushStream] mPushStreamUrl not startsWith krns://，mPushStreamUrl = " + pushStreamUrl, new Object[0]);
        }
    }

    public int getVoicePower() {
        if (videoManager != null) {
            return videoManager.getVoicePower();
        }
        return 0;
    }

    public void setScreenSize(int screenWidth, int screenHeight) {
        if (videoManager != null) {
            videoManager.setNewScWH(screenWidth, screenHeight);
        }
    }

    /**
     * 是否支持该功能
     *
     * @param featureCode 要查询的功能Code, @see VideoManager
     * @return 返回当前功能是否支持
     */
    public boolean isFeatureSupported(int featureCode) {
        // Reports false while no VideoManager exists.
        return videoManager != null && videoManager.isSupport(featureCode);
    }

    public void setBeautyParam(int type, float value) {
        if (videoManager != null) {
            videoManager.setParamBeauty(type, value);
        }
    }

    public void setBeautyResource(String fp, float strength) {
        if (videoManager != null) {
            // The file path is loaded as resource kind 3, and its strength goes into beauty slot
            // 0.
            videoManager.loadResourcePath(3, fp);
            videoManager.setParamBeauty(0, strength);
        }
    }

    public BeautyManager getBeautyManager() {
        if (videoManager != null) {
            return videoManager.getBeautyManager();
        }
        return null;
    }

    public void setUrlParameter(String urlParameter) {
        // Unlike the other setters, this one creates a VideoManager when none exists, so it also
        // works after release.
        if (videoManager == null) {
            createVideoManager();
        }
        if (videoManager != null) {
            videoManager.setUrlParameterBeforeStartPreview(urlParameter);
        }
    }

    public void addListener(StreamEventListener listener) {
        listeners.add(listener);
    }

    public void setSendPicture(boolean isSendPicture, String path, String extra) {
        if (videoManager != null) {
            videoManager.setSendPicture(isSendPicture, path, extra);
        }
    }

    public void restartPushStream(String url, Action1<Boolean> callback) {
        // When not pushing, the callback is neither stored nor ever called.
        if (isPushing()) { // 是否正在推流
            // The callback is stored before sending stops, so the heartbeat that follows the new
            // start can complete it.
            this.stopCallback = callback;
            videoManager.stopSend();
            // Restarts with the stored uid and sendPic forced to true.
            startPushStream(url, uid, true);
        }
    }
}// end class
