/*
 * Drives one live-stream video player that draws onto a given Surface. startPlay creates the
 * player on demand, attaches the surface, and then either keeps the current URL or resets and
 * switches to a new one. stopPlay detaches the surface, stops and releases the player, so the next
 * startPlay builds a fresh one. Every player event is forwarded to the listener as a map of
 * texture id and event code, and the getters return 0 while no player exists.
 */
package com.obronix.common.stream.stream_plugin.pullstream;

import android.text.TextUtils;
import android.view.Surface;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;
import com.obronix.common.stream.stream_plugin.StreamEventListener;
import com.obronix.common.stream.stream_plugin.util.ContextUtil;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class StreamPuller {
    public static final String TAG = "StreamPuller";
    private final Surface mSurface;
    private Long mTextureId;
    /**
     * Holds the last URL given to startPlay and survives stopPlay, so starting again with the same
     * URL takes the keep-URL branch.
     */
    String mPullAdr;
    /**
     * Refreshed on each startPlay and passed along with the URL only on the same-URL path.
     */
    private long mEnterTime;

    private VideoPlayer mVideoPlayer;

    private class VideoEventListener implements VideoEvent.EventListener {
        @Override
        public void onVideoEvent(int i) {
            // Events that arrive after stopPlay has nulled the player are dropped.
            if (mVideoPlayer == null) {
                return;
            }
            IKLog.i(TAG, "onVideoEvent " + i);
            if (mListener != null) {
                Map event = new HashMap();
                event.put("textureId", mTextureId);
                event.put("eventCode", i);
                mListener.onPullStreamEvent(event);
            }
            // The listener is told first, so Flutter receives the event code before the player
            // restarts.
            switch (i) {
                case 19:  // 事件19时重置并重新开始播放
                    if (mVideoPlayer != null) {
                        mVideoPlayer.reset();
                        mVideoPlayer.start();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public StreamPuller(Surface surface, Long textrueId) {
        mSurface = surface;
        mTextureId = textrueId;
    }

    private void initPlayer() {
        mEnterTime = System.currentTimeMillis();
        if (null == mVideoPlayer) {
            mVideoPlayer = new VideoPlayer(ContextUtil.getAppContext(), 0, 1L);
            mVideoPlayer.setEventListener(new VideoEventListener());
            // The event listener and the live stream type are set only when the player is created,
            // which happens again after each stop.
            mVideoPlayer.setStreamType(VideoPlayer.PlayerStreamType.PLAYER_STREAM_TYPE_LIVE);
        }

        // 避免关闭拉流后，再开播会显示上一次拉流的画面
        mVideoPlayer.setDisplay((Surface) null);
    }

    public int getVideoHeight() {
        int videoHeight = 0;
        // Returns 0 when either the player or its inner media player is missing; the width getter
        // below follows the same rule.
        if (mVideoPlayer != null && mVideoPlayer.ijkMediaPlayer != null) {
            return mVideoPlayer.ijkMediaPlayer.getVideoHeight();
        }
        return videoHeight;
    }

    public int getVideoWidth() {
        int videoWidth = 0;
        if (mVideoPlayer != null && mVideoPlayer.ijkMediaPlayer != null) {
            return mVideoPlayer.ijkMediaPlayer.getVideoWidth();
        }
        return videoWidth;
    }

    public int getVoicePower() {
        int voice = 0;
        if (mVideoPlayer != null) {
            return mVideoPlayer.getVoicePower();
        }
        return voice;
    }

    public void setAudioStatus(boolean mute) {
        if (mVideoPlayer != null) {
            mVideoPlayer.setAudioMute(mute);
        }
    }

    private StreamEventListener mListener;


    public void setStreamEventListener(StreamEventListener streamEventListener) {
        mListener = streamEventListener;
    }

    public void startPlay(String pull_addr) {
        IKLog.i(TAG, "startPlay url=" + pull_addr);
        initPlayer();
        // An empty URL still creates the player, but the surface is never attached and playback
        // never starts.
        if (TextUtils.isEmpty(pull_addr)) return;
        mVideoPlayer.setDisplay(mSurface);
        // Example: a first call with A, or a repeat of A, updates the URL in place and starts only
        // if not already playing, while a later call with B resets the player and starts B.
        if (TextUtils.isEmpty(mPullAdr) || TextUtils.equals(mPullAdr, pull_addr)) {
            mPullAdr = pull_addr;
            mVideoPlayer.setStreamUrl(mPullAdr, false, 0L, mEnterTime, true);
            if (!mVideoPlayer.isPlaying()) {
                mVideoPlayer.start();
            }
        } else {
            mPullAdr = pull_addr;
            mVideoPlayer.reset();
            mVideoPlayer.setStreamUrl(mPullAdr, false);
            mVideoPlayer.start();
        }
    }

    public void stopPlay() {
        if (mVideoPlayer != null) {
            // The surface is detached before the player is stopped and released, so the player no
            // longer draws onto the texture.
            mVideoPlayer.setDisplay((Surface) null);
            mVideoPlayer.stop();
            mVideoPlayer.release();
            // With the player nulled, the getters return 0 and the event callback does nothing
            // until the next startPlay.
            mVideoPlayer = null;
        }
    }

}
