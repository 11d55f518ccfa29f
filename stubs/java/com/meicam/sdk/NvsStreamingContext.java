// Stand-in for the Meishe video editing SDK (com.meicam.sdk), a renderer that no registry serves.
// It keeps the timelines it is given (tracks, clips with their in/out and trim points and speed,
// effects, volumes) and produces the playback and compile callbacks from that state on the main
// looper: playback advances one frame of the timeline's rate at a time and ends with EOF at the
// end point; compiling reports progress in tenths, then writes a text description of what was
// compiled to the output file. Pictures are plain colours. The licence check always refuses: the
// context still works, as the SDK does, but its output carries the watermark and no asset package
// installs.
package com.meicam.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class NvsStreamingContext {
    public static final int STREAMING_ENGINE_STATE_STOPPED = 0;
    public static final int STREAMING_ENGINE_STATE_PLAYBACK = 3;
    public static final int STREAMING_ENGINE_STATE_COMPILE = 5;

    static final List<String> BUILTIN_VIDEO_FX = Arrays.asList("Sharpen", "Vignette", "Gaussian Blur", "Mosaic");

    public interface CompileCallback {
        void onCompileProgress(NvsTimeline timeline, int progress);

        void onCompileFinished(NvsTimeline timeline);

        void onCompileFailed(NvsTimeline timeline);
    }

    public interface CompileCallback2 {
        void onCompileCompleted(NvsTimeline timeline, boolean isCanceled);
    }

    public interface PlaybackCallback {
        void onPlaybackPreloadingCompletion(NvsTimeline timeline);

        void onPlaybackStopped(NvsTimeline timeline);

        void onPlaybackEOF(NvsTimeline timeline);
    }

    public interface PlaybackCallback2 {
        void onPlaybackTimelinePosition(NvsTimeline timeline, long position);
    }

    public interface StreamingEngineCallback {
        void onStreamingEngineStateChanged(int state);

        void onFirstVideoFramePresented(NvsTimeline timeline);
    }

    private static NvsStreamingContext instance;
    private static boolean saveDebugMessagesToFile;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean licensed = false;
    private final NvsAssetPackageManager assetPackageManager = new NvsAssetPackageManager();
    private Hashtable<String, Object> compileConfigurations;
    private CompileCallback compileCallback;
    private CompileCallback2 compileCallback2;
    private PlaybackCallback playbackCallback;
    private PlaybackCallback2 playbackCallback2;
    private StreamingEngineCallback streamingEngineCallback;
    private int state = STREAMING_ENGINE_STATE_STOPPED;
    private NvsTimeline playing;
    private long playbackEnd;
    private NvsTimeline compiling;

    private NvsStreamingContext() {
    }

    public static synchronized NvsStreamingContext init(Context context, String licenseFilePath, int flags) {
        if (instance == null && context != null) {
            instance = new NvsStreamingContext();
        }
        return instance;
    }

    public static synchronized NvsStreamingContext getInstance() {
        return instance;
    }

    public static synchronized void close() {
        if (instance != null) {
            instance.stop();
            instance = null;
        }
    }

    public static void setSaveDebugMessagesToFile(boolean save) {
        saveDebugMessagesToFile = save;
    }

    public List<String> getAllBuiltinVideoFxNames() {
        return BUILTIN_VIDEO_FX;
    }

    public NvsAssetPackageManager getAssetPackageManager() {
        return assetPackageManager;
    }

    public void setCompileConfigurations(Hashtable<String, Object> configurations) {
        compileConfigurations = configurations;
    }

    /** The stand-in caches no resources. */
    public void clearCachedResources(boolean asynchronous) {
    }

    /** Null unless the resolution, frame rate and audio resolution are all given and positive. */
    public NvsTimeline createTimeline(NvsVideoResolution videoRes, NvsRational videoFps, NvsAudioResolution audioRes) {
        if (videoRes == null || videoRes.imageWidth <= 0 || videoRes.imageHeight <= 0 || videoRes.imagePAR == null
                || videoFps == null || videoFps.num <= 0 || videoFps.den <= 0
                || audioRes == null || audioRes.sampleRate <= 0 || audioRes.channelCount <= 0) {
            return null;
        }
        return new NvsTimeline(videoRes, videoFps, audioRes);
    }

    public boolean removeTimeline(NvsTimeline timeline) {
        if (timeline == playing || timeline == compiling) {
            stop();
        }
        return timeline != null;
    }

    public boolean connectTimelineWithLiveWindow(NvsTimeline timeline, NvsLiveWindow liveWindow) {
        if (timeline == null || liveWindow == null) {
            return false;
        }
        liveWindow.timeline = timeline;
        return true;
    }

    public NvsAVFileInfo getAVFileInfo(String avFilePath) {
        return NvsAVFileInfo.read(avFilePath);
    }

    public long getTimelineCurrentPosition(NvsTimeline timeline) {
        return timeline == null ? 0 : timeline.position;
    }

    /** Plays from startTime to endTime (the end of the timeline where endTime is negative). */
    public boolean playbackTimeline(NvsTimeline timeline, long startTime, long endTime, int videoSizeMode,
                                    boolean preload, int flags) {
        long end = timeline == null ? 0 : endTime < 0 ? timeline.getDuration() : Math.min(endTime, timeline.getDuration());
        if (timeline == null || startTime < 0 || startTime >= end) {
            return false;
        }
        stop();
        playing = timeline;
        playbackEnd = end;
        timeline.position = startTime;
        setState(STREAMING_ENGINE_STATE_PLAYBACK);
        if (preload && playbackCallback != null) {
            playbackCallback.onPlaybackPreloadingCompletion(timeline);
        }
        if (streamingEngineCallback != null) {
            streamingEngineCallback.onFirstVideoFramePresented(timeline);
        }
        handler.postDelayed(playbackFrame, timeline.frameDuration() / 1000);
        return true;
    }

    private final Runnable playbackFrame = new Runnable() {
        @Override
        public void run() {
            NvsTimeline timeline = playing;
            timeline.position = Math.min(playbackEnd, timeline.position + timeline.frameDuration());
            if (playbackCallback2 != null) {
                playbackCallback2.onPlaybackTimelinePosition(timeline, timeline.position);
            }
            if (timeline.position < playbackEnd) {
                handler.postDelayed(this, timeline.frameDuration() / 1000);
                return;
            }
            playing = null;
            setState(STREAMING_ENGINE_STATE_STOPPED);
            if (playbackCallback != null) {
                playbackCallback.onPlaybackEOF(timeline);
            }
        }
    };

    /** Stops playback at the current position, without a callback. */
    public boolean seekTimeline(NvsTimeline timeline, long timestamp, int videoSizeMode, int flags) {
        if (timeline == null || timestamp < 0 || timestamp > timeline.getDuration()) {
            return false;
        }
        if (timeline == playing) {
            handler.removeCallbacks(playbackFrame);
            playing = null;
            setState(STREAMING_ENGINE_STATE_STOPPED);
        }
        timeline.position = timestamp;
        return true;
    }

    /** Stops playback (onPlaybackStopped) or cancels a compile (onCompileCompleted, canceled). */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        NvsTimeline stopped = playing;
        NvsTimeline canceled = compiling;
        playing = null;
        compiling = null;
        setState(STREAMING_ENGINE_STATE_STOPPED);
        if (stopped != null && playbackCallback != null) {
            playbackCallback.onPlaybackStopped(stopped);
        }
        if (canceled != null && compileCallback2 != null) {
            compileCallback2.onCompileCompleted(canceled, true);
        }
    }

    /** The picture at the timestamp at the timeline's size (times proxyScale where given). */
    public Bitmap grabImageFromTimeline(NvsTimeline timeline, long timestamp, NvsRational proxyScale) {
        NvsVideoClip clip = timeline == null ? null : timeline.clipAt(timestamp);
        if (clip == null) {
            return null;
        }
        int width = timeline.videoResolution.imageWidth;
        int height = timeline.videoResolution.imageHeight;
        if (proxyScale != null) {
            width = Math.max(1, width * proxyScale.num / proxyScale.den);
            height = Math.max(1, height * proxyScale.num / proxyScale.den);
        }
        return clip.render(width, height);
    }

    /** Compiles [startTime, endTime) of the timeline (up to its end) to the file; false where that is empty. */
    public boolean compileTimeline(NvsTimeline timeline, long startTime, long endTime, String outputFilePath,
                                   int videoResolutionGrade, int videoBitrateGrade, int flags) {
        long end = timeline == null ? 0 : Math.min(endTime, timeline.getDuration());
        if (timeline == null || outputFilePath == null || startTime < 0 || end <= startTime) {
            return false;
        }
        stop();
        compiling = timeline;
        setState(STREAMING_ENGINE_STATE_COMPILE);
        String description = describe(timeline, startTime, end);
        for (int tenth = 1; tenth <= 10; tenth++) {
            final int progress = tenth * 10;
            handler.postDelayed(() -> compiled(timeline, progress, outputFilePath, description), tenth * 100L);
        }
        return true;
    }

    private void compiled(NvsTimeline timeline, int progress, String outputFilePath, String description) {
        if (progress < 100) {
            if (compileCallback != null) {
                compileCallback.onCompileProgress(timeline, progress);
            }
            return;
        }
        compiling = null;
        setState(STREAMING_ENGINE_STATE_STOPPED);
        boolean written;
        try (Writer out = new FileWriter(outputFilePath)) {
            out.write(description);
            written = true;
        } catch (IOException e) {
            written = false;
        }
        if (compileCallback != null) {
            if (written) {
                compileCallback.onCompileProgress(timeline, 100);
                compileCallback.onCompileFinished(timeline);
            } else {
                compileCallback.onCompileFailed(timeline);
            }
        }
        if (compileCallback2 != null) {
            compileCallback2.onCompileCompleted(timeline, false);
        }
    }

    private String describe(NvsTimeline timeline, long startTime, long endTime) {
        StringBuilder text = new StringBuilder()
                .append("timeline ").append(timeline.videoResolution.imageWidth).append('x')
                .append(timeline.videoResolution.imageHeight).append(' ').append(timeline.videoFps.num).append('/')
                .append(timeline.videoFps.den).append(" fps, audio ").append(timeline.audioResolution.sampleRate)
                .append(" Hz ").append(timeline.audioResolution.channelCount).append(" ch\n")
                .append("range ").append(startTime).append('-').append(endTime).append('\n')
                .append("configurations ").append(compileConfigurations).append('\n');
        if (!licensed) {
            text.append("watermark: licence refused\n");
        }
        for (NvsTrack track : timeline.videoTracks) {
            text.append("video track ").append(track).append('\n');
        }
        for (NvsTrack track : timeline.audioTracks) {
            text.append("audio track ").append(track).append('\n');
        }
        return text.toString();
    }

    private void setState(int newState) {
        if (newState != state) {
            state = newState;
            if (streamingEngineCallback != null) {
                streamingEngineCallback.onStreamingEngineStateChanged(newState);
            }
        }
    }

    public void setCompileCallback(CompileCallback callback) {
        compileCallback = callback;
    }

    public void setCompileCallback2(CompileCallback2 callback) {
        compileCallback2 = callback;
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        playbackCallback = callback;
    }

    public void setPlaybackCallback2(PlaybackCallback2 callback) {
        playbackCallback2 = callback;
    }

    public void setStreamingEngineCallback(StreamingEngineCallback callback) {
        streamingEngineCallback = callback;
    }
}
