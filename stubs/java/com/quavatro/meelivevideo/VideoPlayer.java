// Stand-in for the media engine's stream player (native, over ijkplayer): a renderer that keeps
// the state the calls leave (stream URL and type, display, playing, muted) and lets the start or a
// test fire the event codes the app switches on, set the decoded video size and the audio level.
// No stream is fetched or decoded.
package com.quavatro.meelivevideo;

import android.content.Context;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayer {

    public enum PlayerStreamType {
        PLAYER_STREAM_TYPE_LIVE,
        PLAYER_STREAM_TYPE_VOD
    }

    private static final List<VideoPlayer> LIVE = new CopyOnWriteArrayList<>();

    /** The native player; made when a stream is started, dropped on release. */
    public IjkMediaPlayer ijkMediaPlayer;

    private VideoEvent.EventListener eventListener;
    private PlayerStreamType streamType = PlayerStreamType.PLAYER_STREAM_TYPE_LIVE;
    private Surface display;
    private String streamUrl;
    private boolean playing;
    private boolean audioMute;
    private int audioLevel;

    public VideoPlayer(Context context) {
        LIVE.add(this);
    }

    public VideoPlayer(Context context, int playerType, long bufferMs) {
        this(context);
    }

    /** The players that are not released yet, oldest first. */
    public static List<VideoPlayer> live() {
        return new ArrayList<>(LIVE);
    }

    // ---- the stream's side: what the start or a test makes happen ----

    public void fireEvent(int eventCode) {
        VideoEvent.EventListener listener = eventListener;
        if (listener != null) {
            listener.onVideoEvent(eventCode);
        }
    }

    /** The size the decoder reports for the stream being played. */
    public void setDecodedVideoSize(int width, int height) {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setVideoSize(width, height);
        }
    }

    public void setAudioLevel(int level) {
        audioLevel = level;
    }

    // ---- the player ----

    public void setEventListener(VideoEvent.EventListener listener) {
        eventListener = listener;
    }

    public void setStreamType(PlayerStreamType type) {
        streamType = type;
    }

    public void setDisplay(Surface surface) {
        display = surface;
    }

    public void setStreamUrl(String url, boolean isVod) {
        streamUrl = url;
    }

    public void setStreamUrl(String url, boolean isVod, long startPosition, long enterTime, boolean preload) {
        streamUrl = url;
    }

    /** Starts playing the stream URL that was set; without one there is nothing to play. */
    public void start() {
        if (streamUrl == null || streamUrl.isEmpty()) {
            return;
        }
        if (ijkMediaPlayer == null) {
            ijkMediaPlayer = new IjkMediaPlayer();
        }
        playing = true;
    }

    public void stop() {
        playing = false;
    }

    /** Back to the idle state; the URL stays for the next start. */
    public void reset() {
        playing = false;
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setVideoSize(0, 0);
        }
    }

    public void release() {
        playing = false;
        ijkMediaPlayer = null;
        display = null;
        eventListener = null;
        LIVE.remove(this);
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The audio level of what is playing; 0 when muted or stopped. */
    public int getVoicePower() {
        return audioMute || !playing ? 0 : audioLevel;
    }

    public void setAudioMute(boolean mute) {
        audioMute = mute;
    }

    /** Moves to another line of the same stream without stopping. */
    public void switchUrl(String url, int type, long position) {
        streamUrl = url;
    }

    // ---- what the stand-in holds, for the start and tests ----

    public String getStreamUrl() {
        return streamUrl;
    }

    public PlayerStreamType getStreamType() {
        return streamType;
    }

    public Surface getDisplay() {
        return display;
    }

    public boolean isAudioMute() {
        return audioMute;
    }
}
