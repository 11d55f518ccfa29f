/*
 * Wraps one PushStreamManager for camera preview and stream pushing onto a caller-supplied
 * Surface. The constructor stores the surface, push URL and ids, then builds the manager, which
 * stays set for the object's whole life. Callers start a preview and then push to mPushStreamUrl,
 * and most other methods pass beauty, mirror, camera and mute settings straight to the manager.
 * The isPausePushStream flag ties pausePushStream, stopPushStream and switchForeBackground
 * together, so that going to the background while pushing pauses the push and coming back resumes
 * it.
 */
package com.obronix.common.streamcomponent.api;

import android.content.Context;
import android.view.Surface;

import com.quavatro.meelivevideo.utilities.FastServerSelector;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.streamcomponent.api.entity.StreamEventListener;
import com.obronix.common.streamcomponent.stream.pushstream.PushStreamManager;

import rx.functions.Action1;

public class PushStreamHelperForFlutter {

    private static final String TAG = "PushStreamHelperForFlutter";

    // 推流的url
    private String mPushStreamUrl;
    // 推流的用户id
    private String mPushUserId;
    // 频道或房间id
    private int mSlot;
    private Surface mSurface;
    /**
     * Assigned only in init, which the constructor always runs, and never cleared. The methods
     * that call it without a null check depend on this.
     */
    private PushStreamManager mPushStreamManager;
    // 真播还是假播
    private boolean isAnchor = true;
    // 标记是否暂停推流
    boolean isPausePushStream;
    /**
     * The preview size that initPreview receives on every startPreview.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private long mTextureId; //flutter 获取到的纹理id

    public PushStreamHelperForFlutter(Context context, Surface surface, long textureId, long userId, String pushStreamUrl, int slot, boolean isAnchor, int surfaceWidth, int surfaceHeight) {
        this.mPushStreamUrl = pushStreamUrl;
        // The numeric id is kept as decimal text, so 1024L becomes "1024", and this is the form
        // startPushStream passes on.
        this.mPushUserId = String.valueOf(userId);
        this.mSlot = slot;
        // Read only when init builds the manager, so changing it later would not affect that
        // manager.
        this.isAnchor = isAnchor;
        this.mSurface = surface;
        this.mSurfaceWidth = surfaceWidth;
        this.mSurfaceHeight = surfaceHeight;
        this.mTextureId = textureId;

        init(context);

    }

    private void init(Context context) {
        if (mPushStreamManager == null) {
            mPushStreamManager = new PushStreamManager(context, mSlot, isAnchor);
        }
        // Only the address given at construction is preloaded; switchPushStreamUrl does not
        // preload its new address.
        FastServerSelector.getInstance().preloadLiveStream(new String[]{mPushStreamUrl});
    }

    /**
     * 初始化 PushStreamTextureView
     */
    private void initPushStreamTextureView() {
        if (mPushStreamManager == null) {
            return;
        }
        mPushStreamManager.initPreview(mSurface, mSurfaceWidth, mSurfaceHeight);
    }


    public static class PushStreamStatausParams extends BaseDataEntity {
        public int status;
    }

    /**
     * nvwa推流服务暂停的status状态发送
     *
     * @param status 1为退后台，2为回前台
     */
    private void sendPushBehaviorStatus(int status) {
        if (mPushStreamManager != null) {
            mPushStreamManager.notifyBehaviorStatus(status);
        }
    }

    /**
     * 开启预览
     */
    public void startPreview() {
        // Each preview sets the URL parameter, binds the stored surface at the stored size,
        // starts, and then turns effects off. Because of this, effects are also off after every
        // resume from the background.
        mPushStreamManager.setUrlParameter(mPushStreamUrl);
        initPushStreamTextureView();
        mPushStreamManager.startPreview();
        mPushStreamManager.enableEffect(false);
    }

    /**
     * 切换推流地址; a later resume from the background pushes to the new address.
     */
    public void switchPushStreamUrl(String pushStreamUrl, Action1<Boolean> callback) {
        if (mPushStreamManager != null) {
            // The field changes before the manager restarts, whatever the callback later reports.
            mPushStreamUrl = pushStreamUrl;
            mPushStreamManager.restartPushStream(pushStreamUrl, callback);
        }
    }

    /**
     * 停止预览
     */
    public void stopPreview() {
        if (mPushStreamManager != null) {
            mPushStreamManager.stopPreview();
        }
    }

    /**
     * 启动推流
     */
    public void startPushStream() {
        // Pushes to the current mPushStreamUrl with the decimal user id, always passing true for
        // the flag.
        mPushStreamManager.startPushStream(mPushStreamUrl, mPushUserId, true);
    }

    /**
     * 停止推流
     */
    public void stopPushStream() {
        if (mPushStreamManager != null) {
            // A full stop goes through reset and forgets a pause. Pausing instead calls
            // stopStreaming and sets isPausePushStream.
            isPausePushStream = false;
            mPushStreamManager.reset();
        }
    }

    /**
     * 暂停推流
     */
    public void pausePushStream() {
        if (mPushStreamManager != null) {

            // The flag is set before streaming stops, so a later switchForeBackground(0) resumes
            // pushing instead of only previewing.
            isPausePushStream = true;
            mPushStreamManager.stopStreaming();
        }
    }

    /**
     * 切换摄像
     */
    public void switchCamera() {
        if (mPushStreamManager != null) {
            mPushStreamManager.switchCamera();
        }
    }


    /**
     * 注册流的事件回调
     */
    public void registStreamEventListener(StreamEventListener listener) {
        if (mPushStreamManager != null) {
            mPushStreamManager.addListener(listener);
        }
    }

    /**
     * 取消注册流的事件回调
     */
    public void unRegistStreamEventListener(StreamEventListener listener) {
        if (mPushStreamManager != null) {
            mPushStreamManager.removeListener(listener);
        }
    }

    /**
     * 开启美颜
     */
    public void enableBeauty(boolean enable) {
        if (mPushStreamManager != null) {
            mPushStreamManager.setBeautyEnabled(enable);
        }
    }

    /**
     * 设置视频镜像
     */
    public void enableVideoMirror(boolean enable) {
        if (mPushStreamManager != null) {
            mPushStreamManager.setFrontMirror(enable);
        }
    }

    /**
     * 设置美颜模式
     */
    public void setBeautyMode(int mode) {
        if (mPushStreamManager != null) {
            mPushStreamManager.setBeautyMode(mode);
        }
    }

    /**
     * 调节美颜
     */
    public void setParamBeauty(int type, float value) {
        if (mPushStreamManager != null) {
            mPushStreamManager.setBeautyParam(type, value);
        }
    }

    /**
     * 调节脸型
     */
    public void setParamFaceReshape(final int type, final float value) {
        if (mPushStreamManager != null) {
            mPushStreamManager.setFaceReshape(type, value);
        }
    }


    /**
     * 设置滤镜
     */
    public void setParamFilter(final String type, final float value) {
        if (mPushStreamManager != null) {
            mPushStreamManager.setBeautyResource(type, value);
        }
    }


    /**
     * 是否镜像
     */
    public boolean videoMirror() {
        if (mPushStreamManager != null) {
            return mPushStreamManager.isFrontMirror();
        }
        return false;
    }

    /**
     * 获取当前声音音量
     * 用于实时获取音量来做声音跳动的效果
     */
    public int getVoicePower() {
        if (mPushStreamManager != null) {
            return mPushStreamManager.getVoicePower();
        }
        return 0;
    }

    /**
     * 获取当前camera 的朝向
     */
    public int getCameraFacing() {
        if (mPushStreamManager != null) {
            return mPushStreamManager.getCameraFacing();
        }
        return 0;
    }


    /**
     * 动态控制mute是否奏效
     */
    public void notifyMute(boolean isPlayVoice) {
        if (mPushStreamManager != null) {
            mPushStreamManager.setAudioMute(isPlayVoice);
        }
    }

    /**
     * @param needPlay                  是否播放置顶图片和文字
     * @param audioMixDefaultPicturPath 置顶图片地址
     * @param defaultWord               文字
     */
    public void setVideoState(boolean needPlay, String audioMixDefaultPicturPath, String defaultWord) {
        if (mPushStreamManager != null) {
            mPushStreamManager.setSendPicture(needPlay, audioMixDefaultPicturPath, defaultWord);
        }
    }


    /**
     * app 从后台切换到前台(需手动调用)
     */
    public void onBecameForeground() {
        switchForeBackground(0);
    }


    /**
     * app 从前台切到后台(需手动调用).
     */
    public void onBecameBackground() {
        switchForeBackground(8);
    }

    /**
     * 获取预览大小
     */
    public int[] getPreviewWH() {
        if (mPushStreamManager != null) {
            return mPushStreamManager.getPreviewSize();
        }
        return new int[]{0, 0};
    }

    /**
     * 某项功能是否支持
     */
    public boolean isSupport(int code) {
        // Calls the manager directly, because the constructor always creates it.
        return mPushStreamManager.isFeatureSupported(code);
    }

    public void onDestroy() {
        // Resets the manager and clears the pause flag first, so a later foreground switch only
        // restarts a preview. The surface is then released and dropped.
        stopPushStream();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    /**
     * 0.app 从后台切换到前台(需手动调用)
     * 8.app 从前台切到后台(需手动调用).
     */
    public void switchForeBackground(int status) {
        // Only statuses 8 and 0 are acted on; any other value does nothing.
        if (status == 8) {
            // If pushing is under way when the app goes to the background, the push is paused,
            // which sets isPausePushStream, and behavior status 1 is sent; otherwise only the
            // preview stops.
            if (mPushStreamManager.isPushing()) {
                pausePushStream();
                sendPushBehaviorStatus(1);
            } else {
                // 本地没有开推流，停预览即可
                stopPreview();
            }
        } else if (status == 0) {
            // 如果是从后台切到前台，直接开启预览
            if (isPausePushStream) {
                // Worked case: pushing when status 8 arrives sets the flag, and the next status 0
                // clears it, restarts the preview, sends status 2 and pushes again to
                // mPushStreamUrl.
                isPausePushStream = false;
                startPreview();
                sendPushBehaviorStatus(2);
                startPushStream();
            } else {
                startPreview();
            }

        }
    }


}
