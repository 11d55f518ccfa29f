/*
 * Wraps an NvsStreamingContext to build, preview and export short videos and audio mixes. Clip
 * paths, speeds and music are first recorded in lists. initWithLiveWindow then creates the main
 * timeline, connects it to a live window and replays those lists onto one video track and two
 * audio tracks. createAudioTimeline builds a separate timeline with an empty picture track, an
 * audio-file track and a music track. Playback, seeking and compiling run on whichever timeline
 * exists, bounded by mTimeLineIn and mTimeLineOut, and the context reports back through the
 * callback methods here, which forward to the listener interfaces. The context-initialised flag is
 * static and shared by every instance, and release nulls the path lists, so it must come last.
 */
package com.quavatro.meelivevideo.meishe;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.meelivevideo.VideoEffect;
import com.quavatro.meelivevideo.VideoEngine;
import com.quavatro.meelivevideo.device_adapt.AdaptConfigMgr;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTrack;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;
import com.meicam.sdk.NvsVolume;

import com.quavatro.meelivevideo.utilities.MediaFileHelper;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class FastVideoEditor
        implements  NvsStreamingContext.CompileCallback,
        NvsStreamingContext.CompileCallback2,
        NvsStreamingContext.PlaybackCallback,
        NvsStreamingContext.PlaybackCallback2,
        NvsStreamingContext.StreamingEngineCallback
         {
    /**
     * Log tag for every message in the class; most lifecycle and parameter logs go out at error
     * level under it.
     */
    private static String TAG = "ljc";
    /**
     * Static, so one flag covers every instance: it is set by initContext or by a constructor that
     * finds it false, and cleared by closeContext.
     */
    private static boolean mInitContext = false;
    /**
     * License text kept from the last non-null initContext argument; the constructor passes it
     * when it has to initialise the context itself.
     */
    private static String mMeicamLic = null;
    /**
     * Both output paths are written by complieAudioTimeline and read in onCompileFinished, where
     * the compiled video file is turned into the audio file.
     */
    private String mVideoOutputPath;
    private String mAudioOutputPath;

    /**
     * Filter menu filled by the initFilter methods; setFilter uses positions in it as filter
     * indices, with position 0 holding the "无" item.
     */
    private ArrayList<FilterItem> mFilterItemArrayList = new ArrayList<>();
    private static Object instanceSyn = new Object();
    /**
     * Instance that last registered itself as the context's callback receiver; release detaches
     * callbacks only while it is still this object.
     */
    private static FastVideoEditor instanceObj = null;
    /**
     * Set in the constructor and nulled by release; nearly every method returns early or does
     * nothing while it is null.
     */
    private NvsStreamingContext mStreamingContext = null;
    // 主编辑轨
    private NvsTimeline mTimeLine = null;
    // 主编辑音频
    private NvsTimeline mAudioTimeLine = null;
    // 视频轨道
    private NvsVideoTrack mVideoTrack = null;
    /**
     * Empty picture track that createAudioTimeline appends to the audio timeline; no clip is
     * placed on it here.
     */
    private NvsVideoTrack mFicVideoTrack = null;
    // 音频轨道
    private NvsAudioTrack mAudioTrack = null;
    // 音频轨道(背景音乐)
    private NvsAudioTrack mAudioTrack_music = null;
    // 视频集合
    private ArrayList<String> mVideoPaths = new ArrayList<>();
    // 视频倍速集合
    private ArrayList<Float> mVideoSpeeds = new ArrayList<>();

    // 音频轨道1
    private NvsAudioTrack mAudioTrack1 = null;
    // 音频轨道2
    private NvsAudioTrack mAudioTrack2 = null;
    // 音乐路径1
    private ArrayList<String> mAudioPaths1 = new ArrayList<>();
    // 音乐路径2
    private ArrayList<String> mAudioPaths2 = new ArrayList<>();
    // 音乐裁剪1
    private ArrayList<Long> mAudioTrimIn1 = new ArrayList<>();
    // 音乐裁剪2
    private ArrayList<Long> mAudioTrimIn2 = new ArrayList<>();
    // 时间轴裁剪起点
    private long mTimeLineIn = 0;
    // 时间轴裁剪终点
    private long mTimeLineOut = 0;
    // 是否循环播放
    private boolean mLoopPlay = true;
    // 封面起始时间
    private long mCoverStartTime = -1;
    // 当前滤镜
    private float mFilterType = 0f;
    // 是否为返回GIF
    private boolean mIsGif = false;
    // 音频是否播放完
    private boolean mAudioPlayEnd = false;
    // 是否为音频编辑器
    private boolean mAudioEditor = false;

    /**
     * These three hold the track gains saved when a cover preview mutes the tracks; they are
     * restored and reset to null when the preview ends.
     */
    private NvsVolume audioTrackVolum1 = null;
    private NvsVolume audioTrackVolum2 = null;
    private NvsVolume videoTrackVolum = null;
    // 主编辑进度回调
    private PlayBackListener mPlayBackListener = null;
    // 合成进度回调
    private CompileListener mCompileProgressListener = null;
    // Webp回调
    private CompileWebpListener mCompileWebpListener = null;
    // 视频宽高回调
    private VideoSizeListener mVideoSizeListener = null;

    /**
     * Output holders for installAssetPackage: entry i receives the package id of
     * m_filter_fx_package_path[i], so only as many entries are filled as there are paths.
     */
    private StringBuilder m_filter_fx_ids[] = {
            new StringBuilder(),
            new StringBuilder(),
            new StringBuilder(),
            new StringBuilder(),
            new StringBuilder(),
            new StringBuilder(),
            new StringBuilder(),
            new StringBuilder(),
            new StringBuilder(),
            new StringBuilder(),
            new StringBuilder(),
            new StringBuilder(),
            new StringBuilder(),};
    /**
     * Asset package files installed by the private initFilter, in the order their items join the
     * filter list.
     */
    private String m_filter_fx_package_path[] = {
            "assets:/C6273A8F-C899-4765-8BFC-E683EE37AA84.videofx",
            "assets:/6B7BE12C-9FA1-4ED0-8E81-E107632FFBC8.videofx",
            "assets:/A8A4344D-45DA-460F-A18F-C0E2355FE864.videofx",
            "assets:/1CEE3777-A813-4378-AD52-7B264BD0CC4D.videofx",
            "assets:/C02204D0-F3C3-495E-B65C-9F2C79E68573.videofx",
            "assets:/707EB4BC-2FD0-46FA-B607-ABA3F6CE7250.videofx",
            "assets:/0785C0D9-12E7-4A3D-9496-6199F9FDDD2C.videofx",
            "assets:/327D2618-74B5-4F44-B76B-5E2E62A5870C.videofx",
            "assets:/34897DAA-8F41-4862-84CD-5573F8D6787B.videofx",
            "assets:/0D572D28-AB90-4707-98FF-C9BA84BB8422.videofx",
    };
    /**
     * Frame rate of the main timeline, spacing of the frames grabbed by the timestamped
     * compileVideoCover, and the base of the cover window length in play.
     */
    private int OUTPUT_VIDEO_FPS = 24;
    /**
     * Frame rate for GIF editing and for the audio timeline, and frame spacing for
     * compileVideoCover(int, String); setGifFps changes it.
     */
    private int OUTPUT_GIF_FPS = 10;
    /**
     * Fallback timeline size for initWithLiveWindow when the first clip's size cannot be read.
     */
    private int OUTPUT_VIDEO_WIDTH = 720;
    private int OUTPUT_VIDEO_HEIGHT = 1280;
    /**
     * Fixed picture size of the audio timeline.
     */
    private int OUTPUT_FC_VIDEO_WIDTH = 320;
    private int OUTPUT_FC_VIDEO_HEIGHT = 320;
    private int OUTPUT_AUDIO_SAMPLERATE = 44100;
    private int OUTPUT_AUDIO_CHANNEL = 2;

    static {
        // Native libraries load once, when the class is first used and before any context call.
        VideoEngine.loadLibraries();
    }

    //region Interface



    public interface CompileListener {
        /**
         * Receives the progress value exactly as the compile callback delivers it.
         */
        void onCompileProgress(int progress);

        /**
         * For an audio-timeline compile this comes only after the audio track has been extracted
         * successfully.
         */
        void onCompileFinished();

        void onCompileFailed();
    }

    /**
     * Fed from the context's playback callbacks for whichever timeline is playing.
     */
    public interface PlayBackListener {
        void onPlayBackProcess(long timestamp);

        /**
         * Called at every end of stream, including when looping restarts playback.
         */
        void onPlayBackFinished();
    }

    /**
     * Both methods are called on the worker thread that encodes the WebP, not on the caller's
     * thread.
     */
    public interface CompileWebpListener {
        void onCompileWebpFinished();

        void onCompileWebpFailed();
    }

    /**
     * Receives the picture size chosen for a new timeline, before that timeline is created.
     */
    public interface VideoSizeListener {
        void onVideoSize(int width, int height);
    }
    //endregion
    //region Tool nvs

    @Override
    public void onCompileProgress(NvsTimeline timeline, int progress) {
        // Forwards only; the timeline argument is not checked, so audio and main compiles report
        // alike.
        if (mCompileProgressListener != null) {
            mCompileProgressListener.onCompileProgress(progress);
        }
    }

    @Override
    public void onCompileFinished(NvsTimeline timeline) {

        Log.e(TAG, "onCompileFinished");
        // Clearing the configuration means the bitrate or gopsize of this compile does not carry
        // over into the next one.
        if (mStreamingContext != null){
            mStreamingContext.setCompileConfigurations(null);
        }
        if (mCompileProgressListener != null) {
            if (timeline == mAudioTimeLine && mAudioTimeLine != null && mVideoOutputPath != null && mAudioOutputPath != null) {
                // A compile of the audio timeline that finishes with both output paths
                // set goes through the same call extractAudioTrack uses, from the video output
                // path to the audio output path. Only that result decides between finished and
                // failed.
                if (!MediaFileHelper.extractAudioTrack(mVideoOutputPath, mAudioOutputPath)) {
                    Log.e(TAG, "mp4 --> mp3/m4a fail!");
                    mCompileProgressListener.onCompileFailed();
                } else {
                    mCompileProgressListener.onCompileFinished();
                }
            } else {
                mCompileProgressListener.onCompileFinished();
            }
        }
    }

    @Override
    public void onCompileFailed(NvsTimeline timeline) {
        // Any failing compile, main or audio, reaches the same listener method, and the stored
        // output paths are left as they are.
        Log.e(TAG, "onCompileFailed");
        if (mCompileProgressListener != null) {
            mCompileProgressListener.onCompileFailed();
        }
    }

    @Override
    public void onCompileCompleted(NvsTimeline timeline, boolean isCanceled) {
        // Only logged; finish and failure are handled by the CompileCallback methods above.
        Log.e(TAG, "onCompileCompleted");
    }

    @Override
    public void onPlaybackTimelinePosition(NvsTimeline timeline, long position) {
        // Position of the playing timeline, passed through unchanged.
        if (mPlayBackListener != null) {
            mPlayBackListener.onPlayBackProcess(position);
        }
    }

    @Override
    public void onPlaybackStopped(NvsTimeline timeline) {

    }

    @Override
    public void onPlaybackEOF(NvsTimeline timeline) {
        // Looping restarts through play(), which uses the main timeline and the current in/out
        // range or cover window; mLoopPlay starts true.
        if (mLoopPlay) {
            play();
        }
        // Marks the audio as finished, so the next playAudio call starts from 0 instead of the end
        // position.
        if (mAudioEditor) {
            mAudioPlayEnd = true;
        }
        if (mPlayBackListener != null) {
            mPlayBackListener.onPlayBackFinished();
        }
    }

    @Override
    public void onFirstVideoFramePresented(NvsTimeline timeline) {
    }

    @Override
    public void onStreamingEngineStateChanged(int state) {
    }

    @Override
    public void onPlaybackPreloadingCompletion(NvsTimeline timeline) {
    }
    //endregion
    //region Public Method

    // 初始化美摄上下文，传入的授权为空时沿用之前保存的授权
    public static boolean initContext(Activity activity, String meicamLic) {
        Log.e(TAG, "initContext");
        // The saved license is replaced only by a non-null argument.
        if(meicamLic != null){
            mMeicamLic = meicamLic;
        }
        // Initialisation runs only while the shared flag is false and AdaptConfigMgr reports
        // camera-effect support; otherwise the current flag is returned unchanged.
        if (!mInitContext && AdaptConfigMgr.getInstance().getSupportCameraEffect()) {
            NvsStreamingContext streamingContext = NvsStreamingContext.init(activity.getApplicationContext(), meicamLic, 0);
            if(streamingContext != null){
                mInitContext = true;
            }
        }
        return mInitContext;
    }

    /**
     * Closing resets the shared flag, so the next initContext or constructor initialises the
     * context again.
     */
    public static void closeContext() {
        Log.e(TAG, "closeContext");
        if (mInitContext) {
            NvsStreamingContext.close();
            mInitContext = false;
        }
    }

    /**
     * Reuses the shared context when the static flag is set, and otherwise initialises it with the
     * saved license; a failed init leaves mStreamingContext null and the flag false.
     */
    public FastVideoEditor(Activity activity) {
        Log.e(TAG, "create FastVideoEditor,activity=" + activity + ",mInitContext=" + mInitContext);
        if (!mInitContext) {
            mStreamingContext = NvsStreamingContext.init(activity.getApplicationContext(), mMeicamLic, 0);
            mInitContext = mStreamingContext != null;
        } else {
            mStreamingContext = NvsStreamingContext.getInstance();
        }
        // Debug message saving is switched on for every new editor.
        NvsStreamingContext.setSaveDebugMessagesToFile(true);
    }

    /**
     * Rebuilds the filter list as "无", then every builtin effect name, then one package item per
     * asset path; the return value is the install result of the last path only.
     */
    private int initFilter() {
        mFilterItemArrayList.clear();
        FilterItem filterItem = new FilterItem();
        filterItem.setFilterName("无");
        mFilterItemArrayList.add(filterItem);

        // Builtin items are added in the order the context lists them, so each item's list index
        // is its position there plus one.
        List<String> videoFxNameList = mStreamingContext.getAllBuiltinVideoFxNames();
        for (int i = 0; i < videoFxNameList.size(); ++i) {
            String name = videoFxNameList.get(i);
            FilterItem item = new FilterItem();
            item.setFilterName(name);
            item.setFilterMode(FilterItem.FILTERMODE_BUILTIN);
            mFilterItemArrayList.add(item);
            Log.i(TAG, "Filter Buldin:" + name);
        }

        int result = 0;
        for (int i = 0; i < m_filter_fx_package_path.length; ++i) {
            result = mStreamingContext.getAssetPackageManager().installAssetPackage(m_filter_fx_package_path[i], null, 0, true, m_filter_fx_ids[i]);
            // 0 表示新安装，2 表示已升级
            if (result != 0 && result != 2) {
                Log.e(TAG, "Failed to install soul package!");
            }

            // The item is added even when the install result is neither 0 nor 2, carrying whatever
            // id the holder then contains.
            FilterItem filterItem2 = new FilterItem();
            filterItem2.setFilterMode(FilterItem.FILTERMODE_PACKAGE);
            filterItem2.setPackageId(m_filter_fx_ids[i].toString());
            mFilterItemArrayList.add(filterItem2);
            Log.i(TAG, "Filter Package:" + m_filter_fx_ids[i].toString());
        }

        return result;
    }

    /**
     * The list becomes "无", then only the second builtin effect name, then one package per given
     * path, so with two paths setFilter indices run 0 to 3. The context must list at least two
     * builtin names for get(1) to succeed.
     */
    public int initFilter(String[] packagePaths) {
        mFilterItemArrayList.clear();
        FilterItem filterItem = new FilterItem();
        filterItem.setFilterName("无");
        mFilterItemArrayList.add(filterItem);

        String name = (String) mStreamingContext.getAllBuiltinVideoFxNames().get(1);
        FilterItem builtinItem = new FilterItem();
        builtinItem.setFilterName(name);
        builtinItem.setFilterMode(FilterItem.FILTERMODE_BUILTIN);
        mFilterItemArrayList.add(builtinItem);
        Log.i(TAG, "Filter Buldin:" + name);

        // One holder serves every path; each item takes its id as a string right after that path's
        // install call.
        StringBuilder packageId = new StringBuilder();
        int result = 0;
        // An empty array leaves result 0 and the list with just its first two items.
        for (int i = 0; i < packagePaths.length; ++i) {
            result = mStreamingContext.getAssetPackageManager().installAssetPackage(packagePaths[i], null, 0, true, packageId);
            if (result != 0 && result != 2) {
                Log.e(TAG, "Failed to install soul package!");
            }

            FilterItem packageItem = new FilterItem();
            packageItem.setFilterMode(FilterItem.FILTERMODE_PACKAGE);
            packageItem.setPackageId(packageId.toString());
            mFilterItemArrayList.add(packageItem);
        }

        return result;
    }

    /**
     * Returns false for a null clip, otherwise the clip's own result.
     */
    private static boolean removeAllVideoFx(NvsVideoClip clip) {
        if (clip != null) {
            return clip.removeAllFx();
        }
        return false;
    }

    /**
     * The second argument is the filter intensity; indices at or past the list size are ignored,
     * and mFilterType is not touched.
     */
    public void setFilter(int index, float type) {
        Log.e(TAG, "setFilter type:" + index + " fxIntensity:" + type);
        if (index >= mFilterItemArrayList.size()) {
            return;
        }
        NvsVideoTrack videoTrack = mVideoTrack;
        // Item [index] goes on every clip at the given intensity; index 0 ("无") only clears them.
        for (int i = 0; videoTrack != null && i < videoTrack.getClipCount(); i++) {
            NvsVideoClip clip = videoTrack.getClipByIndex(i);
            removeAllVideoFx(clip);
            // Only index > 0 picks an item, so a negative index clears filters just as 0 does.
            // Example: with "无", one builtin and two packages, index 3 appends the second package
            // by its id on every clip.
            FilterItem item = index > 0 ? mFilterItemArrayList.get(index) : null;
            NvsVideoFx fx = item == null ? null : item.getFilterMode() == FilterItem.FILTERMODE_BUILTIN
                    ? clip.appendBuiltinFx(item.getFilterName()) : clip.appendPackagedFx(item.getPackageId());
            if (fx != null) {
                fx.setFilterIntensity(type);
            }
        }
    }

    /**
     * Clears every clip on the audio timeline's music track; before createAudioTimeline there is
     * no such track and only a log line is written.
     */
    public void removeBGM() {
        Log.e(TAG, "removeBGM");
        if (mAudioTrack_music != null) {
            mAudioTrack_music.removeAllClips();
        } else {
            Log.e(TAG, "addBGM mAudioTrack_music is null");
        }
    }
    /**
     * Unlike addMusicAndTrimIn, nothing is queued when the music track does not exist yet; the
     * call is only logged.
     */
    public void addBGM(String filepath, long trimIn) {
        Log.e(TAG, "addBGM,path=" + filepath + ",startTime=" + trimIn);

        if (mAudioTrack_music != null) {
            NvsAudioClip clip = mAudioTrack_music.appendClip(filepath);
            if (clip != null) {
                // The clip's trim-in point moves to trimIn, so playback of that file starts trimIn
                // into it.
                clip.changeTrimInPoint(trimIn, true);
            }
        } else {
            Log.e(TAG, "addBGM mAudioTrack_music is null");
        }
    }

    public void setBGVolume(float volume) {
        Log.e(TAG, "setBGVolume volume:" + volume);
        // Requires the audio timeline as well as its music track; the same gain goes to the left
        // and right channels.
        if (mAudioTimeLine == null || mAudioTrack_music == null) {
            Log.e(TAG, "setBGVolume,mAudioTimeLine is null");
            return;
        }
        NvsTrack musicTrack = mAudioTrack_music;
        musicTrack.setVolumeGain(volume, volume);
    }

    /**
     * Reports the left channel only, since setBGVolume writes one value to both; returns 0 when
     * there is no music track.
     */
    public float getBGVolume() {
        Log.e(TAG, "getBGVolume");
        if (mAudioTrack_music != null) {
            NvsVolume pair = mAudioTrack_music.getVolumeGain();
            return pair.leftVolume;
        } else {
            Log.e(TAG, "getBGVolume fail!");
            return 0;
        }
    }

    /**
     * The path and speed are recorded in every case so initWithLiveWindow can replay them; the
     * clip is also appended at once when the main video track already exists.
     */
    public void addVideoAndSeepd(String videoFilePath, float speed) {
        Log.e(TAG, "addVideoAndSeepd path:" + videoFilePath + " speed:" + speed);

        mVideoPaths.add(videoFilePath);
        mVideoSpeeds.add(speed);
        if (mVideoTrack != null) {
            NvsVideoClip clip = mVideoTrack.appendClip(videoFilePath);
            if (clip != null) {
                clip.changeSpeed(speed);
            }
        }
    }

    /**
     * Needs the main video track to exist; unlike addVideoAndSeepd, nothing is recorded for later.
     */
    public void addClips(String[] filePaths, float[] speeds) {
        if (mVideoTrack == null) {
            return;
        }
        for (int i = 0; i < filePaths.length; i++) {
            NvsVideoClip clip = mVideoTrack.appendClip(filePaths[i]);
            // With a null speeds array, or an index past its end, the clip keeps its default
            // speed.
            if (clip != null && speeds != null && i < speeds.length) {
                clip.changeSpeed(speeds[i]);
            }
            if (clip != null) {
                mVideoPaths.add(filePaths[i]);
                // The recorded speed is read back from the clip, and a clip that failed to append
                // is not recorded, which keeps the lists in step with track positions.
                mVideoSpeeds.add((float) clip.getSpeed());
            }
        }
        // The out point is reset to the new total duration, dropping any earlier trim end.
        mTimeLineOut = getDurtion();
    }



    /**
     * index -1 empties both lists and the track. Any other index must be within both mVideoPaths
     * and mVideoSpeeds, because get is called on each before the track removal.
     */
    public boolean removeClip(int index) {
        if (mStreamingContext == null || mVideoTrack == null) {
            return false;
        }
        if (index == -1) {
            mVideoPaths.clear();
            mVideoSpeeds.clear();
            boolean bSucceeded =  mVideoTrack.removeAllClips();
            return bSucceeded;
        } else {
            if (mVideoPaths.get(index) != null) {
                mVideoPaths.remove(index);
            }
            if (mVideoSpeeds.get(index) != null) {
                mVideoSpeeds.remove(index);
            }
            // The clip leaves the track after the lists are updated, and the result returned is
            // the track's alone.
            boolean bSucceeded =  mVideoTrack.removeClip(index, false);
            return bSucceeded;
        }
    }

    /**
     * index 0 selects music track 1 and any other value selects track 2.
     */
    public void addMusicAndTrimIn(int index, String audioPath, long trimIn) {
        Log.e(TAG, "addMusicAndTrimIn path:" + audioPath + " points:" + trimIn);
        NvsAudioTrack tempAudioTrack = null;
        ArrayList<String> tempAudioPaths = null;
        ArrayList<Long> tempAudioTrimIn = null;

        if (index == 0) {
            tempAudioTrack = mAudioTrack1;
            tempAudioPaths = mAudioPaths1;
            tempAudioTrimIn = mAudioTrimIn1;
        } else {
            tempAudioTrack = mAudioTrack2;
            tempAudioPaths = mAudioPaths2;
            tempAudioTrimIn = mAudioTrimIn2;
        }

        // When the track exists the clip goes straight on. Before initWithLiveWindow, the path and
        // trim-in are queued instead, and initWithLiveWindow calls this method again once the
        // tracks exist.
        if (tempAudioTrack != null) {
            NvsAudioClip clip = tempAudioTrack.appendClip(audioPath);
            if (clip != null) {
                clip.changeTrimInPoint(trimIn, true);
            }
        } else {
            tempAudioPaths.add(audioPath);
            tempAudioTrimIn.add(trimIn);
        }
    }

    /**
     * Returns false for a null path without calling the helper; otherwise the helper's result is
     * returned as is.
     */
    public boolean extractAudioTrack(String inputFilePath, String outputFilePath) {
        Log.i(TAG, "extractAudioTrack");
        if (inputFilePath == null || outputFilePath == null) {
            return false;
        }
        return MediaFileHelper.extractAudioTrack(inputFilePath, outputFilePath);
    }

    /**
     * Uses the same index rule as addMusicAndTrimIn and removes all clips of the chosen track;
     * nothing happens before the tracks exist.
     */
    public void removeMusic(int index) {
        Log.e(TAG, "removeMusic index:");
        NvsAudioTrack tempAudioTrack = null;
        if (index == 0) {
            tempAudioTrack = mAudioTrack1;
        } else {
            tempAudioTrack = mAudioTrack2;
        }
        if (tempAudioTrack != null) {
            tempAudioTrack.removeAllClips();
        }
    }

    /**
     * Same gain on both channels; previewVideoCover uses this to mute and restore.
     */
    public void setMusicVolume(int index, float volume) {
        Log.e(TAG, "setMusicVolume index:" + index + " volume:" + volume);
        NvsTrack tempAudioTrack = null;
        if (index == 0) {
            tempAudioTrack = mAudioTrack1;
        } else {
            tempAudioTrack = mAudioTrack2;
        }
        if (tempAudioTrack != null) {
            tempAudioTrack.setVolumeGain(volume, volume);
        }
    }

    /**
     * Returns the gain object of the chosen track, or null before initWithLiveWindow, which
     * previewVideoCover treats as nothing to restore.
     */
    public NvsVolume getMusicVolume(int index) {
        Log.e(TAG, "getMusicVolume index:" + index);
        NvsAudioTrack tempAudioTrack = null;
        if (index == 0) {
            tempAudioTrack = mAudioTrack1;
        } else {
            tempAudioTrack = mAudioTrack2;
        }
        if (tempAudioTrack != null) {
            return tempAudioTrack.getVolumeGain();
        }
        return null;
    }

    /**
     * Sets the gain of the main video track, which governs the sound carried inside the video
     * clips.
     */
    public void setVideoVolume(float volume) {
        Log.e(TAG, "setVideoVolume volume:" + volume);
        NvsTrack tempAudioTrack = null;
        tempAudioTrack = mVideoTrack;

        if (tempAudioTrack != null) {
            tempAudioTrack.setVolumeGain(volume, volume);
        }
    }

    /**
     * Applies to the audio-file track of the audio timeline and needs that timeline to exist.
     */
    public void setAudioVolume(float volume) {
        Log.e(TAG, "setVideoVolume volume:" + volume);
        if (mAudioTimeLine == null) {
            return;
        }
        NvsTrack tempAudioTrack = null;
        tempAudioTrack = mAudioTrack;

        if (tempAudioTrack != null) {
            tempAudioTrack.setVolumeGain(volume, volume);
        }
    }

    /**
     * Null before initWithLiveWindow; previewVideoCover saves this object to restore the level
     * later.
     */
    public NvsVolume getVideoVolume() {
        Log.e(TAG, "getMusicVolume");
        NvsVideoTrack tempAudioTrack = null;
        tempAudioTrack = mVideoTrack;

        if (tempAudioTrack != null) {
            NvsVolume pair = mVideoTrack.getVolumeGain();
            return pair;
        } else {
            return null;
        }
    }

    /**
     * Left channel of the audio-file track, or 0 when there is no audio timeline.
     */
    public float getAudioVolume() {
        Log.e(TAG, "getAudioVolume");
        NvsAudioTrack tempAudioTrack = mAudioTrack;
        if (tempAudioTrack != null) {
            NvsVolume pair = mAudioTrack.getVolumeGain();
            return pair.leftVolume;
        } else {
            Log.e(TAG, "getAudioVolume fail!");
            return 0;
        }
    }


    /**
     * Applies one speed to every clip on the main track at once.
     */
    public void setSpeed(float speed) {
        Log.e(TAG, "setSpeed speed:" + speed);

        if (mStreamingContext != null && mVideoTrack != null) {
            NvsVideoTrack videoTrack = mVideoTrack;
            for (int i = 0; i < videoTrack.getClipCount(); i++) {
                videoTrack.getClipByIndex(i).changeSpeed(speed);
            }
        }
    }

    /**
     * A negative argument keeps the current bound instead of changing it, and nothing is played.
     * Example: duration 5000000, mTimeLineOut 0, call (1000000, -1): out becomes 5000000, the
     * check passes and only mTimeLineIn changes.
     */
    public boolean seTimelineInOut(long trimIn, long trimOut) {
        long in = trimIn >= 0 ? trimIn : mTimeLineIn;
        // With no out point set, the full duration is used for the check; with no timeline
        // getDurtion is 0, so any out point above 0 is rejected.
        long out = trimOut >= 0 ? trimOut : (mTimeLineOut > 0 ? mTimeLineOut : getDurtion());
        if (out < in || out > getDurtion()) {
            return false;
        }
        if (trimIn >= 0) {
            mTimeLineIn = trimIn;
        }
        if (trimOut >= 0) {
            mTimeLineOut = trimOut;
        }
        return true;
    }

    /**
     * Stores both bounds without checks and restarts playback in the new range.
     */
    public void setInAndOut(long timelineIn, long timelineOut) {
        Log.e(TAG, "setInAndOut in:" + timelineIn + " out:" + timelineOut);
        mTimeLineIn = timelineIn;
        mTimeLineOut = timelineOut;
        play();
    }

    public void reverseVideo() {
        Log.e(TAG, "reverseVideo");
        if (mVideoTrack == null) {
            return;
        }
        ArrayList<String> revers_filePathList = new ArrayList<String>();
        ArrayList<Float> revers_speedList = new ArrayList<Float>();
        ArrayList<Long> trimInList   = new ArrayList<Long>();
        // Playing backwards needs reversed copies of the clips, which the media file convertor
        // makes; it is not here, so the track stays as it is.
    }

    /**
     * Nothing plays until initWithLiveWindow has created the main timeline.
     */
    public void play() {
        Log.e(TAG, "play");
        if (mStreamingContext != null && mTimeLine != null) {
            // A zero out point means "not set" and is turned into the full duration on first use.
            if (mTimeLineOut <= 0) {
                mTimeLineOut = getDurtion();
            }
            if (mCoverStartTime >= 0) {
                // A cover preview loops a window of 9000000 / fps: at 24 fps that is 375000, nine
                // frames of 41666 each, the same nine frames compileVideoCover grabs from that
                // start.
                mStreamingContext.playbackTimeline(mTimeLine, mCoverStartTime, mCoverStartTime + 9000000 / OUTPUT_VIDEO_FPS, 1, true, 0);
            } else {
                mStreamingContext.playbackTimeline(mTimeLine, (long) (mTimeLineIn), (long) (mTimeLineOut), 1, true, 0);
            }

        }
    }

    /**
     * Resumes from the audio timeline's current position through the overload below.
     */
    public void playAudio() {
        Log.e(TAG, "playAudio");
        playAudio(mStreamingContext.getTimelineCurrentPosition(mAudioTimeLine));
    }

    public boolean playAudio(long startEditPostion) {
        if (mStreamingContext == null || mAudioTimeLine == null)
        {
            return false;
        }

        long totalDuration = getAudioDurtion();
        // A start past the end is refused, and so is an empty timeline.
        if (totalDuration <= 0 || totalDuration < startEditPostion)
        {
            return false;
        }

        // 上次已播放到结尾时从头开始播放
        if(mAudioPlayEnd){
            mAudioPlayEnd = false;
            startEditPostion = 0;
        }
        // Plays to the end of the audio timeline; the fourth argument is 0 here, where the main
        // timeline calls pass 1.
        return mStreamingContext.playbackTimeline(mAudioTimeLine, startEditPostion, totalDuration, 0, true, 0);
    }

    /**
     * Stops whatever the context is playing, through the same call stop() makes.
     */
    public void pauseAudio() {
        if (mStreamingContext == null) {
            return;
        }
        mStreamingContext.stop();
    }

    public void stop() {
        Log.e(TAG, "stop");
        if (mStreamingContext == null) {
            return;
        }
        mStreamingContext.stop();
    }

    /**
     * The seek happens even when playOrSeek is false, so the preview shows the frame at seekPos;
     * when playing, it runs from there to the current out point.
     */
    public void seekAndPlay(long seekPos, boolean playOrSeek) {
        Log.e(TAG, "seekAndPlay seekPos:" + seekPos + " play:" + playOrSeek);
        if (mStreamingContext != null && mTimeLine != null) {
            mStreamingContext.seekTimeline(mTimeLine, seekPos, 1, 0);
            if (playOrSeek) {
                if (mTimeLineOut <= 0) {
                    mTimeLineOut = getDurtion();
                }
                mStreamingContext.playbackTimeline(mTimeLine, seekPos, mTimeLineOut, 1, true, 0);
            }
        }
    }

    /**
     * Positions past the audio duration are refused with a log line.
     */
    public void seekAudio(long seekPos) {
        Log.e(TAG, "seek seekPos:" + seekPos);
        if (mStreamingContext != null && mAudioTimeLine != null) {
            if (seekPos > getAudioDurtion()) {
                Log.e(TAG, "param invaild!");
                return;
            }
            mStreamingContext.seekTimeline(mAudioTimeLine, seekPos, 1, 0);
        }
    }

    // 交换每个像素的第0和第2字节
    public static byte[] bitmap2ARGB(Bitmap bitmap) {
        // Copies the bitmap's raw pixel bytes, and the loop treats every four bytes as one pixel.
        // Example: the bytes 10, 20, 30, 40 of one pixel come out as 30, 20, 10, 40.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] rgba = buffer.array();
        byte[] argb = new byte[rgba.length];
        for (int i = 0; i < rgba.length / 4; i++) {
            argb[i * 4 + 0] = rgba[i * 4 + 2];
            argb[i * 4 + 1] = rgba[i * 4 + 1];
            argb[i * 4 + 2] = rgba[i * 4 + 0];
            argb[i * 4 + 3] = rgba[i * 4 + 3];
        }
        return argb;
    }

    /**
     * Grabs nine timeline frames from timestamp (or 0 if it is negative), spaced by
     * OUTPUT_VIDEO_FPS, packs them into one buffer and encodes a WebP on a new thread.
     */
    public void compileVideoCover(final long timestamp, final String outputFilePath) {
        Log.e(TAG, "compileWebp outPath:" + outputFilePath);
        int mCount = 9;

        long timestampBegin = 0;
        if (timestamp >= 0) {
            timestampBegin = timestamp;
        }

        byte[] buffer = null;
        int width = 0;
        int height = 0;
        for (int i = 0; i < mCount; ++i) {
            // At 24 fps frame i sits 1000000·i/24 after the start: i = 8 gives timestamp + 333333.
            long frameTime = timestampBegin + 1000000 * i / OUTPUT_VIDEO_FPS;
            Bitmap img = getImageAtTime(frameTime, true);
            if (img == null) {
                continue;
            }
            if (width == 0) {
                width = img.getWidth();
            }
            if (height == 0) {
                height = img.getHeight();
            }
            // The buffer is sized from the first frame that arrives, with room for all nine
            // frames; a frame that cannot be grabbed leaves its slot zero-filled.
            if (buffer == null && width > 0 && height > 0) {
                buffer = new byte[width * height * 4 * mCount];
            }
            byte[] rgb32 = bitmap2ARGB(img);
            // Frame i lands at offset width*height*4*i, so a 320x320 frame at i = 2 starts at byte
            // 819200.
            System.arraycopy(rgb32, 0, buffer, width * height * 4 * i, rgb32.length);
        }

        final byte[] buffer1 = buffer;
        final int bufferWidth = width;
        final int bufferHeight = height;
        final int bufferCount = mCount;
        // Success is judged only by whether the output file exists afterwards, and the listener is
        // called on this new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoEffect.compileWebp(buffer1, bufferWidth, bufferHeight, bufferCount, outputFilePath);
                boolean succeed = false;
                try {
                    File file = new File(outputFilePath);
                    succeed = file.exists();
                } catch (Exception e) {

                }
                if (mCompileWebpListener != null) {
                    if (succeed) {
                        mCompileWebpListener.onCompileWebpFinished();
                    } else {
                        mCompileWebpListener.onCompileWebpFailed();
                    }
                }

            }
        }).start();
    }


    /**
     * A non-negative timestamp starts a muted cover preview of nine frames from there; a negative
     * one ends the preview and restores the saved levels.
     */
    public void previewVideoCover(long timestamp) {
        Log.e(TAG, "setVideoCover timestamp:" + timestamp);
        mCoverStartTime = timestamp;
        if (mCoverStartTime < 0) {
            //恢复音量
            if (audioTrackVolum1 != null) {
                setMusicVolume(0, audioTrackVolum1.leftVolume);
            }
            if (audioTrackVolum2 != null) {
                setMusicVolume(1, audioTrackVolum2.leftVolume);
            }
            if (videoTrackVolum != null) {
                setVideoVolume(videoTrackVolum.leftVolume);
            }
            audioTrackVolum1 = null;
            audioTrackVolum2 = null;
            videoTrackVolum = null;
        } else {
            // Levels are saved only when nothing is saved yet, so a second preview does not
            // overwrite them with the zero levels the first preview set.
            if (audioTrackVolum1 == null && audioTrackVolum2 == null && videoTrackVolum == null) {
                //保存音量
                audioTrackVolum1 = getMusicVolume(0);
                audioTrackVolum2 = getMusicVolume(1);
                videoTrackVolum = getVideoVolume();
                //设置视频和音乐静音
                setMusicVolume(0, 0);
                setMusicVolume(1, 0);
                setVideoVolume(0);
            }
        }

        play();
    }

    /**
     * true grabs the composed timeline frame at timestamp; false grabs from the clip lying at that
     * position on the main track. Returns null when the timeline or track is missing.
     */
    public Bitmap getImageAtTime(long timestamp, boolean proxyOrOrigin) {
        Log.e(TAG, "getImageAtTime timestamp:" + timestamp + " isProcessed:" + proxyOrOrigin);
        if (mStreamingContext != null && mTimeLine != null && mVideoTrack != null) {
            if (!proxyOrOrigin) {
                NvsVideoClip nvsVideoClip = mVideoTrack.getClipByTimelinePosition(timestamp);
                if (nvsVideoClip != null) {
                    Bitmap bitmap = nvsVideoClip.grabImage(0, 0);
                    return bitmap;
                } else {
                    return null;
                }
            } else {
                Bitmap bitmap = mStreamingContext.grabImageFromTimeline(mTimeLine, timestamp, null);
                return bitmap;
            }
        }
        return null;
    }

    /**
     * Builds a fresh audio timeline, replacing any existing one; a null soundmix returns true
     * after only removing the old timeline.
     */
    public boolean createAudioTimeline(NvsLiveWindow liveWindow, String audioFile, String[] soundmix) {
        if (mStreamingContext == null || liveWindow == null || audioFile == null) {
            Log.e(TAG, "mStreamingContext is null!");
            return false;
        }

        if (mAudioTimeLine != null) {
            removeAudioTimeline();
        }

        if (soundmix == null) {
            return true;
        }

        // The picture size is fixed at 320x320 and reported to the size listener before the
        // timeline is created.
        NvsVideoResolution videoSize = new NvsVideoResolution();
        videoSize.imageWidth = (int) OUTPUT_FC_VIDEO_WIDTH;
        videoSize.imageHeight = (int) OUTPUT_FC_VIDEO_HEIGHT;
        videoSize.imagePAR = new NvsRational(1, 1);
        if (mVideoSizeListener != null) {
            mVideoSizeListener.onVideoSize(videoSize.imageWidth, videoSize.imageHeight);
        }
        // The frame rate comes from OUTPUT_GIF_FPS, so setGifFps must be called before this to
        // take effect here.
        NvsRational videoFps = new NvsRational(OUTPUT_GIF_FPS, 1);
        NvsAudioResolution audioRate = new NvsAudioResolution();
        audioRate.sampleRate = OUTPUT_AUDIO_SAMPLERATE;
        audioRate.channelCount = OUTPUT_AUDIO_CHANNEL;
        mAudioTimeLine = mStreamingContext.createTimeline(videoSize, videoFps, audioRate);

        if (mAudioTimeLine == null) {
            Log.e(TAG, "m_newTimeLine is null!");
            return false;
        }
        //防止画面拉伸
        liveWindow.setFillMode(1);
        mStreamingContext.connectTimelineWithLiveWindow(mAudioTimeLine, liveWindow);
        // Registering makes this instance the context's callback receiver, in place of any other
        // editor.
        registerCallbacks();
        // The picture track stays empty; the file goes on the audio track, the mix on the music
        // track.
        mFicVideoTrack = mAudioTimeLine.appendVideoTrack();
        mAudioTrack = mAudioTimeLine.appendAudioTrack();
        mAudioTrack.appendClip(audioFile);
        mAudioTrack_music = mAudioTimeLine.appendAudioTrack();
        for (String sound : soundmix) {
            mAudioTrack_music.appendClip(sound);
        }

        return true;
    }

    /**
     * Compiles the whole audio timeline to videoPath, and onCompileFinished then extracts the
     * audio into audioPath, which is why both paths are stored before compiling.
     */
    public void complieAudioTimeline(String videoPath, String audioPath) {
        Log.i(TAG, "complieAudioTimeline");
        if (mStreamingContext == null || mAudioTimeLine == null
                || TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(audioPath)) {
            return;
        }
        mVideoOutputPath = videoPath;
        mAudioOutputPath = audioPath;
        //设置编译配置，bitrate表示码率
        Hashtable<String, Object> hashtable = new Hashtable<>();
        hashtable.put("bitrate", 10000000);
        mStreamingContext.setCompileConfigurations(hashtable);
        // 合成音频时间线
        long duration = mAudioTimeLine.getDuration();
        mStreamingContext.compileTimeline(mAudioTimeLine, 0, duration, mVideoOutputPath, 256, 1, 0);
    }

    /**
     * Stops playback before removing the timeline, then drops the cached resources and every field
     * that pointed into that timeline.
     */
    public void removeAudioTimeline() {
        if (mStreamingContext != null && mAudioTimeLine != null) {
            mStreamingContext.stop();
            mStreamingContext.removeTimeline(mAudioTimeLine);
            mStreamingContext.clearCachedResources(false);
            mAudioTimeLine = null;
            mAudioTrack = null;
            mAudioTrack_music = null;
            mFicVideoTrack = null;
        }
    }

    /**
     * Passes the configuration through without a null check on the context; onCompileFinished
     * resets it after each finished compile.
     */
    public void setCompileConfigurations(Hashtable<String, Object> config) {
        mStreamingContext.setCompileConfigurations(config);
    }

    /**
     * The width argument is written as the bitrate value, and isGopSize makes every frame an
     * I-frame (gopsize 1).
     */
    public void complie(String exportFile, int width, boolean isGopSize) {
        Log.e(TAG, "compile outputFilePath:" + exportFile + " bitRate:" + width + " iskey" + isGopSize);
        if (mStreamingContext == null || mTimeLine == null) {
            return;
        }
        //设置编译配置：gopsize为1表示全I帧，bitrate表示码率
        Hashtable<String, Object> hashtable = new Hashtable<>();
        if (isGopSize) {
            hashtable.put("gopsize", 1); // gop_size=1 means all I frame
        }
        hashtable.put("bitrate", width);

        mStreamingContext.setCompileConfigurations(hashtable);
        // Only the trimmed range mTimeLineIn..mTimeLineOut is compiled, after an unset out point
        // is filled with the full duration.
        if (mTimeLineOut <= 0) {
            mTimeLineOut = getDurtion();
        }
        mStreamingContext.compileTimeline(mTimeLine, mTimeLineIn, mTimeLineOut, exportFile, 256,
                1, 0);
    }

    /**
     * Grabs mCount frames from the start of the timeline at OUTPUT_GIF_FPS spacing and encodes
     * them to a WebP on a new thread; a non-positive count or a null path is refused.
     */
    public void compileVideoCover(int mCount, final String outPath) {
        if (mCount <= 0 || outPath == null) {
            Log.e(TAG, "param invalid!");
            return;
        }
        byte[] buffer = null;
        int width = 0;
        int height = 0;
        for (int i = 0; i < mCount; ++i) {
            // At the default 10 fps the frames are 100000 apart, so mCount 20 covers 0 to 1900000.
            long frameTime = 1000000 * i / OUTPUT_GIF_FPS;
            Bitmap img = getImageAtTime(frameTime, true);
            if (img == null) {
                Log.e(TAG, "Lose a frame!");
                continue;
            }
            if (width == 0) {
                width = img.getWidth();
            }
            if (height == 0) {
                height = img.getHeight();
            }
            if (buffer == null && width > 0 && height > 0) {
                // As in the other overload, the first grabbed frame sets the size of every slot,
                // and lost frames stay zero.
                buffer = new byte[width * height * 4 * mCount];
            }
            byte[] rgb32 = bitmap2ARGB(img);
            System.arraycopy(rgb32, 0, buffer, width * height * 4 * i, rgb32.length);
        }

        final byte[] buffer1 = buffer;
        final int bufferWidth = width;
        final int bufferHeight = height;
        final int bufferCount = mCount;
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.quavatro.meelivevideo.VideoEffect.compileWebp(buffer1, bufferWidth, bufferHeight, bufferCount, outPath);
                boolean succeed = false;
                try {
                    File file = new File(outPath);
                    succeed = file.exists();
                } catch (Exception e) {

                }
                if (mCompileWebpListener != null) {
                    if (succeed) {
                        mCompileWebpListener.onCompileWebpFinished();
                    } else {
                        mCompileWebpListener.onCompileWebpFailed();
                    }
                }

            }
        }).start();
    }

    /**
     * Stops and removes both timelines, resets the editing state and drops the context reference;
     * the shared context stays open until closeContext.
     */
    public void release() {
        Log.e(TAG, "release");
        if (mStreamingContext != null) {
            // Callbacks are detached only while this editor is still the registered one, so
            // releasing an older editor does not cut off a newer one.
            if (instanceObj == this) {
                mStreamingContext.setCompileCallback(null);
                mStreamingContext.setPlaybackCallback2(null);
                mStreamingContext.setStreamingEngineCallback(null);
                mStreamingContext.setCompileCallback2(null);
                mStreamingContext.setPlaybackCallback(null);
                instanceObj = null;
            }
            if (mTimeLine != null) {
                mStreamingContext.stop();
                mStreamingContext.removeTimeline(mTimeLine);
            }
            if (mAudioTimeLine != null) {
                mStreamingContext.stop();
                mStreamingContext.removeTimeline(mAudioTimeLine);
            }
        }
        if (mVideoPaths != null) {
            mVideoPaths.clear();
        }
        if (mAudioPaths1 != null) {
            mAudioPaths1.clear();
        }
        if (mAudioPaths2 != null) {
            mAudioPaths2.clear();
        }
        mTimeLine = null;
        mAudioTimeLine = null;
        mVideoTrack = null;
        mAudioTrack_music = null;
        mAudioTrack1 = null;
        mAudioTrack2 = null;
        // The path lists end up null, so this editor cannot take clips or music again after
        // release.
        mVideoPaths = null;
        mAudioPaths1 = null;
        mAudioPaths2 = null;
        mTimeLineIn = 0;
        mTimeLineOut = 0;
        mIsGif = false;
        mAudioPlayEnd = false;
        mAudioEditor = false;
        mFilterType = 0;
        if (mStreamingContext != null) {
            // The cache is cleared before the reference is dropped.
            mStreamingContext.clearCachedResources(false);
            mStreamingContext = null;
        }
    }

    /**
     * Moves the main timeline to another live window: playback stops, the new window is connected,
     * and play restarts within the current range.
     */
    public void resetLiveWindow(NvsLiveWindow liveWindow) {
        Log.e(TAG, "resetLiveWindow");
        if (mStreamingContext != null && mTimeLine != null) {
            mStreamingContext.stop();
            if (mStreamingContext != null) {
                mStreamingContext.connectTimelineWithLiveWindow(mTimeLine, liveWindow);
            }
            play();
        }
    }

    /**
     * Needs at least one recorded video path; the first clip decides the timeline's picture size.
     */
    public void initWithLiveWindow(NvsLiveWindow liveWindow) {
        Log.e(TAG, "initWithSurfaceTexture");
        if (mStreamingContext == null || liveWindow == null) {
            Log.e(TAG, "mStreamingContext is null!");
            return;
        }
        NvsVideoTrack videoTrack;
        NvsVideoResolution videoSize = new NvsVideoResolution();
        if (mVideoPaths.size() == 0){
            Log.e(TAG, "clip is null!");
            return;
        }
        int fileWidth = MediaFileHelper.getVideoWidth(mVideoPaths.get(0));
        int fileHeight = MediaFileHelper.getVideoHeight(mVideoPaths.get(0));
        if (fileWidth > 0 && fileHeight > 0) {
            // 面积超过 480*640*3 时按比例缩小
            if (fileWidth * fileHeight > 480 * 640 * 3) {
                // The area quotient is taken in floating point before the square root.
                // 1080x1920 gives 2073600 / 921600 = 2.25, so a = 1.5 and the size becomes
                // 720x1280.
                double a = Math.sqrt((double) (fileWidth * fileHeight) / (480 * 640 * 3));
                // The compound division truncates back to int, so a fractional result is not
                // rounded.
                fileWidth /= a;
                fileHeight /= a;
            }
        } else {
            // Used when the helper cannot read a positive width and height.
            fileWidth = OUTPUT_VIDEO_WIDTH;
            fileHeight = OUTPUT_VIDEO_HEIGHT;
        }
        NvsAVFileInfo clipInfo = mStreamingContext.getAVFileInfo(mVideoPaths.get(0));

        // With a video stream, the width is cut to a multiple of 16 and the height to a multiple
        // of 9, then to multiples of 4 and 2 below. Example: 480x640 gives 480 and 639, then
        // 480x638.
        if (clipInfo != null) {
            if (clipInfo.hasVideo()){
                fileWidth /= 16;
                fileWidth *= 16;
                fileHeight /= 9;
                fileHeight *= 9;
            }
        }

        videoSize.imageWidth = (int)(fileWidth / 4 * 4);
        videoSize.imageHeight = (int)(fileHeight / 2 * 2);
        videoSize.imagePAR = new NvsRational(1, 1);
        if (mVideoSizeListener != null) {
            mVideoSizeListener.onVideoSize(videoSize.imageWidth, videoSize.imageHeight);
        }

        NvsRational videoFps = null;
        // mIsGif must be set through setGifEditor before this call for the GIF frame rate to be
        // used.
        if (mIsGif) {
            videoFps = new NvsRational(OUTPUT_GIF_FPS, 1);
        } else {
            videoFps = new NvsRational(OUTPUT_VIDEO_FPS, 1);
        }
        NvsAudioResolution audioRate = new NvsAudioResolution();
        audioRate.sampleRate = OUTPUT_AUDIO_SAMPLERATE;
        audioRate.channelCount = OUTPUT_AUDIO_CHANNEL;
        mTimeLine = mStreamingContext.createTimeline(videoSize, videoFps, audioRate);
        if (mTimeLine == null) {
            return;
        }
        //防止画面拉伸
        liveWindow.setFillMode(1);
        mStreamingContext.connectTimelineWithLiveWindow(mTimeLine, liveWindow);
        // Callbacks are registered only after a timeline exists (here or in createAudioTimeline).
        // If the timeline is null above, every playback method does nothing.
        registerCallbacks();

        // One video track receives the recorded clips, each with the speed at the same index of
        // mVideoSpeeds.
        videoTrack = mTimeLine.appendVideoTrack();

        mVideoTrack = videoTrack;
        // The clips and music recorded before the timeline existed go on its tracks now.
        for (int i = 0; i < mVideoPaths.size(); i++) {
            NvsVideoClip clip = mVideoTrack.appendClip(mVideoPaths.get(i));
            if (clip != null) {
                clip.changeSpeed(mVideoSpeeds.get(i));
            }
        }
        // Track 1 is appended before track 2, matching indices 0 and 1 of the music methods.
        mAudioTrack1 = mTimeLine.appendAudioTrack();
        mAudioTrack2 = mTimeLine.appendAudioTrack();
        for (int i = 0; i < mAudioPaths1.size(); i++) {
            addMusicAndTrimIn(0, mAudioPaths1.get(i), mAudioTrimIn1.get(i));
        }
        for (int i = 0; i < mAudioPaths2.size(); i++) {
            addMusicAndTrimIn(1, mAudioPaths2.get(i), mAudioTrimIn2.get(i));
        }
    }

    /**
     * All five callback interfaces point at this object, and instanceObj records it for release.
     */
    private void registerCallbacks() {
        instanceObj = this;
        mStreamingContext.setCompileCallback(this);
        mStreamingContext.setPlaybackCallback2(this);
        mStreamingContext.setStreamingEngineCallback(this);
        mStreamingContext.setCompileCallback2(this);
        mStreamingContext.setPlaybackCallback(this);
    }
    //endregion
    //region Set and get

    public void setVideoSizeListener(VideoSizeListener listener) {
        mVideoSizeListener = listener;
    }

    public void setPlayBackListener(PlayBackListener listener) {
        mPlayBackListener = listener;
    }

    public void setCompileProgressListener(CompileListener listener) {
        mCompileProgressListener = listener;
    }

    public void setCompileWebpListener(CompileWebpListener listener) {
        mCompileWebpListener = listener;
    }

    /**
     * Read only by initWithLiveWindow, when it picks the frame rate.
     */
    public void setGifEditor(boolean isGif) {
        mIsGif = isGif;
    }

    /**
     * When set, the end of playback marks the audio as finished for playAudio.
     */
    public void setAudioEditor(boolean isAudio) {
        mAudioEditor = isAudio;
    }

    public boolean getGifEditor() {
        return mIsGif;
    }

    public boolean getAudioEditor() {
        return mAudioEditor;
    }

    /**
     * Position on the main timeline, or 0 when none exists; the audio timeline has its own getter
     * below.
     */
    public long getCurrentPlayPos() {
        if (mStreamingContext != null && mTimeLine != null) {
            return mStreamingContext.getTimelineCurrentPosition(mTimeLine);
        }
        return 0;
    }

    public long getCurrentAudioPosition() {
        if (mStreamingContext != null && mAudioTimeLine != null) {
            return mStreamingContext.getTimelineCurrentPosition(mAudioTimeLine);
        }
        return 0;
    }

    /**
     * Returns 0 without a main timeline; play, seekAndPlay and complie use it to fill an unset out
     * point.
     */
    public long getDurtion() {
        if (mTimeLine != null) {
            return mTimeLine.getDuration();
        }
        return 0;
    }

    /**
     * Returns 0 without an audio timeline, which makes playAudio refuse to start.
     */
    public long getAudioDurtion() {
        if (mAudioTimeLine != null) {
            return mAudioTimeLine.getDuration();
        }
        return 0;
    }

    //endregion

    // 设置GIF帧率，非正数时忽略
    public void setGifFps(int gifFps) {
        // Affects only timelines created afterwards and later compileVideoCover(int, String)
        // calls.
        if (gifFps <= 0) {
            return;
        }
        OUTPUT_GIF_FPS = gifFps;
    }

}
