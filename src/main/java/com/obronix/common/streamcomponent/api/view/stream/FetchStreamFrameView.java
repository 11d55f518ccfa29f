/*
 * Plays a video stream URL into a TextureView wrapped in a rounded container. Inflating the layout
 * installs a surface listener; when the SurfaceTexture becomes available the view wraps it in a
 * Surface and calls startPlay, which creates the VideoPlayer on demand, resets it and starts the
 * stored URL. Until that surface exists, startPlay returns without creating a player, so a URL set
 * earlier simply waits for the surface. Player events go to StreamBlockMonitor and to the
 * registered listener, and detaching from the window releases the player and the Surface.
 */
package com.obronix.common.streamcomponent.api.view.stream;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;
import com.obronix.common.streamcomponent.R;
import com.obronix.common.streamcomponent.api.entity.StreamEventListener;
import com.obronix.common.streamcomponent.stats.StreamBlockMonitor;
import com.obronix.common.streamcomponent.stream.pushstream.RoomSurfaceControlLayout;

/**
 * 拉流畫面控制空间
 */

public class FetchStreamFrameView extends FrameLayout {

    private static final String TAG = FetchStreamFrameView.class.getSimpleName();

    /**
     * Rounded wrapper around the TextureView; it gets its radius from mAngle at init and the
     * surface and video sizes on the first rendered frame.
     */
    private RoomSurfaceControlLayout textureViewContainer;
    // content view
    private View mContentView;
    // 拉流畫面用的TextureView
    private TextureView mFetchStreamFrameTextureView;
    // context
    private Context mContext;
    // 拉流畫面URL
    private String mFetchStreamUrl;
    // 拉流畫面用的surface
    private Surface mSurface;
    // 拉流控制
    private VideoPlayer mVideoPlayer;
    private StreamEventListener streamEventListener;

    //本地保存拉流画面宽高
    private int mSurfaceWidth;
    /**
     * Recorded only in onSurfaceTextureAvailable; the size-changed callback is empty, so later
     * resizes are not reflected when the first frame sizes the container.
     */
    private int mSurfaceHeight;
    /**
     * Corner radius for textureViewContainer; it stays 0 unless the URL-and-angle constructor is
     * used.
     */
    private int mAngle;

    // 視頻播放器是否初始化
    private boolean mIsVideoPlayerInited;

    public FetchStreamFrameView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Fields are assigned before init because init reads mAngle when configuring the container;
     * the other constructors leave the URL null, so nothing plays until resetFetchStreamUrl
     * supplies one.
     */
    public FetchStreamFrameView(Context context, String fetchStreamUrl,  int angle) {
        super(context);
        mFetchStreamUrl = fetchStreamUrl;
        mAngle = angle;
        IKLog.i(TAG, "mFetchStreamUrl = " + mFetchStreamUrl);
        init(context);
    }

    public FetchStreamFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FetchStreamFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        IKLog.i(TAG, "[init]");
        mContext = context;

        initView();
    }

    private void initFetchStreamFrameTextureView() {
        IKLog.i(TAG, "[initFetchStreamFrameTextureView]");
        // Needs mContentView from initView, so this must run after the layout is inflated.
        textureViewContainer = mContentView.findViewById(R.id.textureViewContainer);
        textureViewContainer.setRoundLayoutRadius(mAngle);
        mFetchStreamFrameTextureView = mContentView.findViewById(R.id.fetchStreamTextureView);
        mFetchStreamFrameTextureView.setSurfaceTextureListener(new LiveSurfaceListener());
    }

    private void initVideoPlayerIfNeed() {
        IKLog.i(TAG, "[initVideoPlayerIfNeed] mIsVideoPlayerInited = " + mIsVideoPlayerInited);
        if (mIsVideoPlayerInited) {
            return;
        }

        // No SurfaceTexture yet means no player: mVideoPlayer stays null and startPlay falls
        // through, to be retried from onSurfaceTextureAvailable.
        SurfaceTexture surfaceTexture = mFetchStreamFrameTextureView.getSurfaceTexture();
        IKLog.i(TAG, "[initVideoPlayerIfNeed] surfaceTexture = " + surfaceTexture);
        if (surfaceTexture == null) {
            return;
        }

        // Built on the application context rather than this view's context.
        mVideoPlayer = new VideoPlayer(NvwaGlobalContext.getAppContext());
        mVideoPlayer.setEventListener(new MyVideoEventListener());
        mIsVideoPlayerInited = true;
    }

    private void initView() {
        IKLog.i(TAG, "[initView]");
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.streamcomponent_fetch_stream_frame_view_layout, this);
        initFetchStreamFrameTextureView();
    }

    /**
     * Teardown order is stop playback, detach the display, release the Surface, then release the
     * player. Clearing mIsVideoPlayerInited lets a later surface-available callback build a new
     * player. StreamBlockMonitor is stopped even when no player exists.
     */
    private void releaseVideoPlayer() {
        StreamBlockMonitor.stop();
        IKLog.i(TAG, "[releaseVideoPlayer]");
        if (mVideoPlayer != null) {
            stopPlay();
            // The display is detached before the Surface it points to is released.
            mVideoPlayer.setDisplay((Surface) null);

            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }

            mVideoPlayer.release();
            mVideoPlayer = null;
            mIsVideoPlayerInited = false;
        }
    }

    private void startPlay() {
        IKLog.i(TAG, "[startPlay]");
        initVideoPlayerIfNeed();
        // Requires both a created player and a non-empty URL; otherwise nothing happens and the
        // URL is kept for the next call.
        if (mVideoPlayer != null && !TextUtils.isEmpty(mFetchStreamUrl)) {
            // Stop and reset clear any previous stream, so this same path also restarts playback
            // when the URL changes.
            stopPlay();
            mVideoPlayer.reset();
            // The UID is set again on every start from the stored user id.
            SDKToolkit.setUID(String.valueOf(LiveCommonStorage.getUserId()));
            mVideoPlayer.setDisplay(mSurface);
            mVideoPlayer.setStreamType(VideoPlayer.PlayerStreamType.PLAYER_STREAM_TYPE_VOD);
            mVideoPlayer.setStreamUrl(mFetchStreamUrl, false);
            mVideoPlayer.start();
        }
    }

    private void stopPlay() {
        IKLog.i(TAG, "[stopPlay]");
        // Stops only a player that is currently playing; with no player or idle playback the call
        // does nothing.
        if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
            mVideoPlayer.stop();
        }
    }

    // --------------------
    // #pulic methods/field
    // --------------------
    public String getFetchStreamUrl() {
        return mFetchStreamUrl;
    }

    /**
     * Delegates to the player, and gives 0 before a player is created or after release.
     */
    public int getVoicePower() {
        if (mVideoPlayer != null) {
            return mVideoPlayer.getVoicePower();
        }

        return 0;
    }

    public void onDestroy() {
        IKLog.i(TAG, "[onDestroy]");
        releaseVideoPlayer();
    }

    /**
     * Leaving the window performs the full release.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        onDestroy();
    }

    /**
     * Holds a single listener; a later call replaces the earlier one, and null turns off both the
     * callbacks and the StreamBlockMonitor forwarding.
     */
    public void registStreamEventListener(StreamEventListener streamEventListener) {
        this.streamEventListener = streamEventListener;
    }

    /**
     * Ignores empty URLs and the URL already stored, so passing "a" while "a" is playing does not
     * restart it; a new URL is stored first, then startPlay restarts playback, or waits for the
     * surface if no player exists yet.
     */
    public void resetFetchStreamUrl(String newFetchStreamUrl) {
        IKLog.i(TAG, "[resetFetchStreamUrl] newFetchStreamUrl = " + newFetchStreamUrl);
        if (TextUtils.isEmpty(newFetchStreamUrl)) {
            IKLog.i(TAG, "[resetFetchStreamUrl] newFetchStreamUrl = null，return");
            return;
        }

        if (newFetchStreamUrl.equals(mFetchStreamUrl)) {
            return;
        }

        mFetchStreamUrl = newFetchStreamUrl;
        startPlay();
    }

    /**
     * Hands the URL straight to the player without touching mFetchStreamUrl, so getFetchStreamUrl
     * and the equality check in resetFetchStreamUrl still see the old URL; with no player the call
     * is dropped.
     */
    public void switchUrl(String newFetchStreamUrl){
        if(mVideoPlayer!=null){
            mVideoPlayer.switchUrl(newFetchStreamUrl,0,0L);
        }
    }

    // ---------------------
    // #private classes
    // ---------------------
    private class LiveSurfaceListener implements TextureView.SurfaceTextureListener {
        /**
         * Invoked when a {@link TextureView}'s SurfaceTexture is ready for use.
         *
         * @param surfaceTexture The surface returned by
         *                       {@link TextureView#getSurfaceTexture()}
         * @param width          The width of the surface
         * @param height         The height of the surface
         */
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            IKLog.i(TAG, "[onSurfaceTextureAvailable] surfaceTexture = " + surfaceTexture + ", width = " + width + ", height = " + height);
            if (surfaceTexture == null) {
                return;
            }

            // The stored size is later paired with the video size when the first frame renders.
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            // A new Surface is created on each availability; releaseVideoPlayer is where it gets
            // released.
            mSurface = new Surface(surfaceTexture);
            startPlay();
        }

        /**
         * Invoked when the format or size of a {@link TextureView}'s
         * SurfaceTexture has changed.
         *
         * @param surfaceTexture The surface returned by
         *                       {@link TextureView#getSurfaceTexture()}
         * @param width          The width of the surface
         * @param height         The height of the surface
         */
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        }

        /**
         * Invoked when the specified {@link TextureView}'s SurfaceTexture is about to be destroyed.
         * If returns true, no rendering should happen inside the surface texture after this method
         * is invoked. If returns false, the client needs to call {@link SurfaceTexture#release()}.
         * Most applications should return true.
         *
         * @param surfaceTexture The surface about to be destroyed
         */
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            IKLog.i(TAG, "[onSurfaceTextureDestroyed]");
            // Only stops playback; the player and mSurface are kept until releaseVideoPlayer.
            stopPlay();

            return true;
        }

        /**
         * Invoked when the specified {@link TextureView}'s SurfaceTexture is updated.
         *
         * @param surfaceTexture The surface just updated
         */
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    }

    /**
     * Every event reaches StreamBlockMonitor first when a listener is registered, then the codes
     * handled below are mapped to listener callbacks; any other code is only logged.
     */
    private class MyVideoEventListener implements VideoEvent.EventListener {
        @Override
        public void onVideoEvent(int eventCode) {
            IKLog.i(TAG + "_onVideoEvent", "eventCode = " + eventCode);
            if (streamEventListener != null) {
                StreamBlockMonitor.onStreamEvent(streamEventListener, eventCode);
            }

            switch (eventCode) {
                // first video frame rendered
                case 602:
                    IKLog.i(TAG, "VideoEvent.VIDEO_FIRST_RENDERING");
                    // The underlying player can be null, in which case neither the container nor
                    // the listener hears about the first frame.
                    if (mVideoPlayer.ijkMediaPlayer != null) {
                        textureViewContainer.setPlayerSize(mSurfaceWidth, mSurfaceHeight, mVideoPlayer.ijkMediaPlayer.getVideoWidth(), mVideoPlayer.ijkMediaPlayer.getVideoHeight());
                        if (streamEventListener != null) {
                            // The listener receives the first-frame notice before the video width
                            // and height.
                            streamEventListener.onFirstVideoFrame();
                            streamEventListener.onGetVideoWH(mVideoPlayer.ijkMediaPlayer.getVideoWidth(), mVideoPlayer.ijkMediaPlayer.getVideoHeight());
                        }
                    }
                    break;
                // stream continues after buffering
                case 6:
                    if (streamEventListener != null) {
                        streamEventListener.onStreamContinue();
                    }
                    break;
                // stream is buffering
                case 5:
                    if (streamEventListener != null) {
                        streamEventListener.onStreamBuffering();
                    }
                    break;
            }
        }
    }
}
