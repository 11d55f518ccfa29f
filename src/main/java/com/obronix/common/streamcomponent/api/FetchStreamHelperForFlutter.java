/*
 * Plays one live stream URL onto a Surface supplied by the caller. startPlay builds a VideoPlayer
 * bound to that surface on first use, then stops it, resets it and restarts it on the current URL.
 * resetFetchStreamUrl swaps the URL and calls startPlay again. Player events pass through an inner
 * listener into StreamBlockMonitor and the optional StreamEventListener. onDestroy releases both
 * the player and the surface, and after that startPlay does nothing because no surface is left to
 * bind.
 */
package com.obronix.common.streamcomponent.api;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.streamcomponent.api.entity.StreamEventListener;
import com.obronix.common.streamcomponent.stats.StreamBlockMonitor;

public class FetchStreamHelperForFlutter {

    private static final String TAG = FetchStreamHelperForFlutter.class.getSimpleName();
    private StreamEventListener streamEventListener;
    private Surface mSurface;
    private VideoPlayer mVideoPlayer;
    /**
     * True exactly while mVideoPlayer holds a player: it is set when the player is created and
     * cleared when the player is released.
     */
    private boolean mIsVideoPlayerInited;

    private String mFetchStreamUrl;

    private Context mContext;

    private int mSurfaceWidth;
    private int mSurfaceHeight;

    // 频道或者房间id
    private int mSlot;

    public FetchStreamHelperForFlutter(Context context, Surface surface, int slot, String fetchStreamUrl, int surfaceWidth, int surfaceHeight) {
        this.mSurface = surface;
        this.mFetchStreamUrl = fetchStreamUrl;
        this.mSurfaceWidth = surfaceWidth;
        this.mSurfaceHeight = surfaceHeight;
        this.mSlot = slot;
        this.mContext = context;
        IKLog.i(TAG, "mFetchStreamUrl = " + mFetchStreamUrl, new Object[0]);
    }

    private class MyVideoEventListener implements VideoEvent.EventListener {

        /**
         * When a listener is set, every event goes to StreamBlockMonitor first. The listener field
         * is read when each event arrives, so a listener set after startPlay still receives
         * events. With no listener set, events are only logged.
         */
        @Override
        public void onVideoEvent(int eventCode) {
            //eventCode展示的文字这里未转译，用户可在 VideoEvent 去查看具体文字
            IKLog.i("FetchStreamFrameView_onVideoEvent", "eventCode = " + eventCode, new Object[0]);
            if (streamEventListener != null) {
                StreamBlockMonitor.onStreamEvent(streamEventListener, eventCode);
            }
            switch (eventCode) {
                case 602:
                    // 第一帧回调
                    IKLog.i(TAG, "VideoEvent.VIDEO_FIRST_RENDERING", new Object[0]);
                    // The frame size is read from the underlying ijk player, so both first-frame
                    // callbacks are skipped when that player is null.
                    if (mVideoPlayer.ijkMediaPlayer != null) {
                        if (streamEventListener != null) {
                            streamEventListener.onFirstVideoFrame();
                            streamEventListener.onGetVideoWH(mVideoPlayer.ijkMediaPlayer.getVideoWidth(), mVideoPlayer.ijkMediaPlayer.getVideoHeight());
                        }
                    }
                    break;
                case 5:
                    // 卡顿
                    if (streamEventListener != null) {
                        streamEventListener.onStreamBuffering();
                    }
                    break;
                case 6:
                    // 卡顿结束
                    if (streamEventListener != null) {
                        streamEventListener.onStreamContinue();
                    }
                    break;

            }
        }

    }

    /**
     * 初始化播放器
     */
    private void initVideoPlayerIfNeed() {
        IKLog.i(TAG, "[initVideoPlayerIfNeed] mIsVideoPlayerInited = " + mIsVideoPlayerInited, new Object[0]);
        // Repeated calls reuse the existing player. With no surface, whether null from the start
        // or after release, no player is created and mVideoPlayer stays null.
        if (mIsVideoPlayerInited) {
            return;
        }
        if (mSurface == null) {
            return;
        }

        mVideoPlayer = new VideoPlayer(mContext.getApplicationContext());
        mVideoPlayer.setEventListener(new MyVideoEventListener());
        mVideoPlayer.setDisplay(mSurface);
        mIsVideoPlayerInited = true;
    }


    private void releaseVideoPlayer() {
        // Runs before the null check, so the monitor is stopped even when no player was ever
        // created.
        StreamBlockMonitor.stop();
        IKLog.i(TAG, "[releaseVideoPlayer]", new Object[0]);
        if (mVideoPlayer == null) {
            return;
        }
        stopPlay();
        // The display is detached before the surface is released. mSurface is non-null here
        // because a player is only created when a surface exists.
        mVideoPlayer.setDisplay((Surface) (null));
        mSurface.release();
        mSurface = null;
        mVideoPlayer.release();
        mVideoPlayer = null;
        mIsVideoPlayerInited = false;
    }


    // 设置流事件回调
    public void setStreamEventListener(StreamEventListener listener) {
        streamEventListener = listener;
    }

    /**
     * 停止播放
     */
    private void stopPlay() {
        IKLog.i(TAG, "[stopPlay]", new Object[0]);
        if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
            mVideoPlayer.stop();
        }
    }

    /**
     * 开始播放
     */
    public void startPlay() {
        IKLog.i(TAG, "[startPlay]", new Object[0]);
        initVideoPlayerIfNeed();
        // Does nothing when no player could be built or the URL is null or empty.
        if (mVideoPlayer != null && !TextUtils.isEmpty(mFetchStreamUrl)) {
            // Stopping and resetting clear the earlier session, so calling this again restarts
            // playback from the current mFetchStreamUrl.
            stopPlay();
            mVideoPlayer.reset();

            // The UID is read from storage on every start, so a change of user takes effect at the
            // next startPlay.
            SDKToolkit.setUID(String.valueOf(LiveCommonStorage.getUserId())); //修改UID
            mVideoPlayer.setStreamType(VideoPlayer.PlayerStreamType.PLAYER_STREAM_TYPE_LIVE);  //设置【拉流对象】的直播业务类型
            mVideoPlayer.setStreamUrl(mFetchStreamUrl, false);  //【异步调用】 设置【拉流对象】直播流地址
            mVideoPlayer.start();   //开始拉流
        }
    }

    /**
     * 重置拉流地址
     */
    public void resetFetchStreamUrl(String newFetchStreamUrl) {
        IKLog.i(TAG, "[resetFetchStreamUrl] newFetchStreamUrl = " + newFetchStreamUrl, new Object[0]);
        // Empty input and an unchanged address are both ignored. For example, resetting to the URL
        // already playing does not restart the player, while a different non-empty URL is stored
        // and then played through startPlay.
        if (TextUtils.isEmpty(newFetchStreamUrl)) {
            IKLog.i(TAG, "[resetFetchStreamUrl] newFetchStreamUrl = null，return", new Object[0]);
            return;
        }
        if (newFetchStreamUrl.equals(mFetchStreamUrl)) {
            return;
        }
        mFetchStreamUrl = newFetchStreamUrl;
        startPlay();
    }

    /**
     * 获取拉流地址
     */
    public String getFetchStreamUrl() {
        return mFetchStreamUrl;
    }

    /**
     * 获取当前声音音量
     * 用于实时获取音量来做声音跳动的效果
     */
    public int getVoicePower() {
        // Returns 0 until startPlay has created a player, and again after onDestroy.
        if (mVideoPlayer != null) {
            return mVideoPlayer.getVoicePower();
        }
        return 0;
    }

    /**
     * 切换线路
     */
    public void switchUrl(String url) {
        // Only the player switches; mFetchStreamUrl keeps the old address. With "a" stored, after
        // switchUrl("b") a call to resetFetchStreamUrl("a") is ignored, while
        // resetFetchStreamUrl("b") restarts playback on "b".
        if (mVideoPlayer != null) {
            mVideoPlayer.switchUrl(url, 0, 0L);
        }
    }

    /**
     * 释放资源
     */
    public void onDestroy() {
        IKLog.i(TAG, "[onDestroy]", new Object[0]);
        releaseVideoPlayer();
    }
}
