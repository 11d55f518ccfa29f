/*
 * Shows a camera preview and live push stream inside a rounded container, tying a TextureView's
 * surface lifecycle to a PushStreamManager created in init. When the surface becomes available,
 * the listener wraps it in a Surface and gives it, with its size, to the manager's preview. It
 * then sizes the container and emits true into a BehaviorSubject. startPreview and startPushStream
 * wait on that subject for the first true before calling the manager, so callers may ask for them
 * before a surface exists. Window visibility drives pausing and resuming, and detaching from the
 * window resets the manager and releases the Surface.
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
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.meelivevideo.utilities.FastServerSelector;
import com.obronix.common.streamcomponent.R;
import com.obronix.common.streamcomponent.api.entity.StreamEventListener;
import com.obronix.common.streamcomponent.stream.pushstream.PushStreamManager;
import com.obronix.common.streamcomponent.stream.pushstream.RoomSurfaceControlLayout;
import sdk.beauty.BeautyManager;

import java.util.Objects;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

/**
 * The constructors that take a URL, angle, slot, anchor flag or user id set those fields before
 * init runs, so the manager and the container are built with those values.
 */
public class PushStreamFrameView extends FrameLayout {
    private static final String TAG = PushStreamFrameView.class.getSimpleName();
    private String mPushStreamUrl;
    private String mPushUserId;
    private int mAngle;
    /**
     * Slot and anchor flag are read only by the PushStreamManager constructor in init, so changing
     * them afterwards has no effect on the manager.
     */
    private int mSlot;
    /**
     * Defaults to true, so views inflated from XML and the URL-and-angle constructors create the
     * manager as anchor.
     */
    private boolean mIsAnchor = true;
    private View mContentView;
    private TextureView mPushStreamTextureView;
    private PushStreamManager mPushStreamManager;
    /**
     * Owned by this view: it is released and replaced when a new SurfaceTexture arrives, and
     * released and cleared in onDestroy.
     */
    private Surface mSurface;

    /**
     * 暂停PushStream标记
     * 回到前台时根据该标记重启推流
     */
    boolean isPausePushStream;
    private SurfaceTexture mSurfaceTexture;
    private int mSurfaceHeight;
    private int mSurfaceWidth;
    /**
     * Set when the TextureView destroys its surface and cleared when a new one is available; while
     * it is true, startPreview and startPushStream register the listener again.
     */
    private boolean isSurfaceDestroyed = false;
    /**
     * Replays the latest surface state to each new subscriber: false after destruction or a null
     * texture, and true once the preview has been initialised. Before the first callback there is
     * nothing to replay.
     */
    private BehaviorSubject<Boolean> isSurfaceReady = BehaviorSubject.create();

    /**
     * Rounded container whose corner radius comes from mAngle and whose content size is set in
     * displayPushStreamFrame.
     */
    private RoomSurfaceControlLayout textureViewContainer;

    public PushStreamFrameView(Context context) {
        super(context);
        init(context);
    }

    /**
     * From XML no URL, angle or slot is given, so the URL stays null until displayPushStreamFrame
     * or switchPushStreamUrl sets one.
     */
    public PushStreamFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PushStreamFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * User id defaults to 0, so the pushed user id string is "0".
     */
    public PushStreamFrameView(Context context, String pushStreamUrl, int angle) {
        this(context, 0, pushStreamUrl, angle);
    }

    public PushStreamFrameView(Context context, long userId, String pushStreamUrl, int angle) {
        super(context);
        this.mPushStreamUrl = pushStreamUrl;
        this.mPushUserId = String.valueOf(userId);
        this.mAngle = angle;
        init(context);
    }

    public PushStreamFrameView(Context context, String pushStreamUrl, int slot, int angle, boolean anchor) {
        super(context);
        this.mPushStreamUrl = pushStreamUrl;
        this.mAngle = angle;
        this.mSlot = slot;
        this.mIsAnchor = anchor;
        init(context);
    }

    public PushStreamFrameView(Context context, long userId, String pushStreamUrl, int slot, int angle, boolean anchor) {
        super(context);
        this.mPushStreamUrl = pushStreamUrl;
        this.mPushUserId = String.valueOf(userId);
        this.mAngle = angle;
        this.mSlot = slot;
        this.mIsAnchor = anchor;
        init(context);
    }


    /**
     * Inflates the layout into this view and installs the texture listener, then creates the
     * manager and hands it the URL. initPushStreamTextureView reads mAngle, which the constructor
     * has already set.
     */
    private void init(Context context) {
        mContentView = LayoutInflater.from(context).inflate(R.layout.streamcomponent_push_stream_frame_view_layout, this);
        initPushStreamTextureView();

        if (mPushStreamManager == null) {
            mPushStreamManager = new PushStreamManager(context, mSlot, mIsAnchor);
        }

        FastServerSelector.getInstance().preloadLiveStream(new String[]{mPushStreamUrl});

        mPushStreamManager.setUrlParameter(mPushStreamUrl);
    }


    private void initPushStreamTextureView() {
        textureViewContainer = mContentView.findViewById(R.id.textureViewContainer);
        textureViewContainer.setRoundLayoutRadius(mAngle);
        mPushStreamTextureView = mContentView.findViewById(R.id.pushStreamTextureView);
        registerSurface();
    }

    /**
     * Wraps setSurfaceTextureListener in a cold Observable, so nothing is registered until
     * subscribe. Each subscription installs a new listener, replacing the previous one, because a
     * TextureView holds only one.
     */
    private Observable<Boolean> initSurfaceListener() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                mPushStreamTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

                        IKLog.i(TAG, "[onSurfaceTextureAvailable] surfaceTexture = " + surfaceTexture + ", width = " + width
                                + ", height = " + height);
                        // A null texture is reported as not ready without touching the current
                        // Surface or the manager.
                        if (surfaceTexture == null) {
                            subscriber.onNext(false);
                            return;
                        }

                        isSurfaceDestroyed = false;
                        mSurfaceTexture = surfaceTexture;
                        // The previous Surface is released before the new texture is wrapped, so
                        // only one Surface is kept alive.
                        if (mSurface != null) {
                            mSurface.release();
                        }
                        mSurface = new Surface(mSurfaceTexture);
                        mSurfaceWidth = width;
                        mSurfaceHeight = height;
                        // Sizing runs here because displayPushStreamFrame returns early while
                        // mSurface is null, so a URL given earlier takes effect once the surface
                        // exists.
                        displayPushStreamFrame(mPushStreamUrl);

                        if (mPushStreamManager != null) {
                            mPushStreamManager.initPreview(mSurface, width, height);
                        }
                        // True is emitted only after initPreview, so anything waiting in
                        // startPreview or startPushStream acts on a prepared preview.
                        subscriber.onNext(true);
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                        IKLog.i(TAG, "[onSurfaceTextureSizeChanged]");
                        if (mPushStreamManager != null) {
                            mPushStreamManager.setScreenSize(width, height);
                        }
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        IKLog.i(TAG, "[onSurfaceTextureDestroyed]");
                        // Publishes false first, so a later startPreview or startPushStream
                        // subscriber waits for the next available surface instead of seeing a
                        // stale true.
                        isSurfaceReady.onNext(false);
                        isSurfaceDestroyed = true;
                        if (mPushStreamManager != null) {
                            mPushStreamManager.stopStreaming();
                        }
                        // Returning true lets TextureView release the SurfaceTexture. The Surface
                        // wrapping it is released when replaced or in onDestroy.
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                    }
                });
            }
        });
    }


    /**
     * Forwards each listener result into isSurfaceReady; errors are only logged.
     */
    private void registerSurface() {
        initSurfaceListener().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean s) {
                isSurfaceReady.onNext(s);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                IKLog.e("push stream", Objects.requireNonNull(throwable.getMessage()));
            }
        });
    }


    /**
     * Status 1 is sent when an active push is paused on going to the background, and status 2
     * before pushing restarts on return.
     */
    private void sendPushBehaviorStatus(int status) {
        if (mPushStreamManager != null) {
            mPushStreamManager.notifyBehaviorStatus(status);
        }
    }


    /**
     * Stores the URL even when it cannot size the view yet; with an empty URL or no Surface it
     * returns right after that.
     */
    public void displayPushStreamFrame(String pushStreamUrl) {
        IKLog.e(TAG, "[displayPushStreamFrame] pushStreamUrl = " + pushStreamUrl);
        mPushStreamUrl = pushStreamUrl;
        if (TextUtils.isEmpty(mPushStreamUrl)) {
            return;
        }

        if (mSurface == null) {
            IKLog.e(TAG, "[displayPushStreamFrame] mSurface = null");
            return;
        }

        int[] wh = mPushStreamManager.getPreviewSize();
        if (wh != null && wh.length == 2) {
            IKLog.i(TAG, "WH = " + wh[1] + ", " + wh[0]);
        }
        // Passes 0, the surface width and height, then the preview size with its entries swapped:
        // index 1 first, index 0 second. For example, a preview size of {1280, 720} passes 720 and
        // then 1280. When the preview size is null or not two long, the surface width and height
        // are passed again.
        textureViewContainer.configure(0, mSurfaceWidth, mSurfaceHeight,
                wh != null && wh.length == 2 ? wh[1] : mSurfaceWidth, wh != null && wh.length == 2 ? wh[0] : mSurfaceHeight);
    }

    public void enableBeauty(boolean enable) {
        if (mPushStreamManager != null) {
            mPushStreamManager.setBeautyEnabled(enable);
        }
    }

    public BeautyManager getBeautyManager() {
        return mPushStreamManager != null ? mPushStreamManager.getBeautyManager() : null;
    }

    public int getVoicePower() {
        return mPushStreamManager != null ? mPushStreamManager.getVoicePower() : 0;
    }

    public boolean isSupport(int point) {
        return mPushStreamManager.isFeatureSupported(point);
    }

    public void notifyMute(boolean isMute) {
        if (mPushStreamManager != null) {
            mPushStreamManager.setAudioMute(isMute);
        }
    }

    /**
     * Resets the manager through stopPushStream, which also clears the pause flag, then releases
     * the Surface. A second call finds mSurface null and only resets the manager again.
     */
    public void onDestroy() {
        stopPushStream();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Every detach tears down streaming and drops the Surface.
        onDestroy();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE and VISIBLE are handled; INVISIBLE leaves streaming as it is.
        switchForeBackground(visibility);
    }

    /**
     * 暂停pushstream 不清除pushstream相关变量
     */
    public void pausePushStream() {
        // The flag is set before stopping so that switchForeBackground knows to resume pushing;
        // without a manager nothing changes.
        if (mPushStreamManager != null) {
            isPausePushStream = true;
            mPushStreamManager.stopStreaming();
        }
    }

    public void registStreamEventListener(StreamEventListener listener) {
        if (mPushStreamManager != null) {
            mPushStreamManager.addListener(listener);
        }
    }

    public void setBeautyMode(int mode) {
        if (mPushStreamManager != null) {
            mPushStreamManager.setBeautyMode(mode);
        }
    }


    public void setParamBeauty(int mask, float progress) {
        if (mPushStreamManager != null) {
            mPushStreamManager.setBeautyParam(mask, progress);
        }
    }

    public void setParamFaceReshape(int mask, float progress) {
        if (mPushStreamManager != null) {
            mPushStreamManager.setFaceReshape(mask, progress);
        }
    }

    public void setParamFilter(String filter, float progress) {
        if (mPushStreamManager != null) {
            mPushStreamManager.setBeautyResource(filter, progress);
        }
    }

    public void setVideoState(boolean stop, String key, String sid) {
        if (mPushStreamManager != null) {
            mPushStreamManager.setSendPicture(stop, key, sid);
        }
    }

    /**
     * Registers the listener again if the surface was destroyed, then waits on isSurfaceReady for
     * the first true. It calls the manager's startPreview once and emits that true. Nothing
     * happens until the result is subscribed; if the subject already holds true, it fires at once.
     */
    public Observable<Boolean> startPreview() {
        if (isSurfaceDestroyed) {
            registerSurface();
        }

        return isSurfaceReady.doOnNext(new Action1<Boolean>() {
            @Override
            public void call(Boolean surfaceReady) {
                surfaceReady.booleanValue();
            }
        }).filter(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean surfaceReady) {

                // Only true passes, so a replayed false leaves the subscriber waiting for the next
                // available surface.
                return surfaceReady;
            }

        }).take(1).doOnNext(new Action1<Boolean>() {
            @Override
            public void call(Boolean surfaceReady) {
                mPushStreamManager.startPreview();
            }
        });
    }

    /**
     * Same wait as startPreview, but it pushes to the current mPushStreamUrl with mPushUserId,
     * which stays null for the constructors that take no user id.
     */
    public Observable<Boolean> startPushStream() {
        if (isSurfaceDestroyed) {
            registerSurface();
        }

        return isSurfaceReady.doOnNext(new Action1<Boolean>() {
            @Override
            public void call(Boolean surfaceReady) {
                surfaceReady.booleanValue();
            }
        }).filter(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean surfaceReady) {

                return surfaceReady;
            }

        }).take(1).doOnNext(new Action1<Boolean>() {
            @Override
            public void call(Boolean surfaceReady) {
                mPushStreamManager.startPushStream(mPushStreamUrl, mPushUserId, true);
            }
        });
    }

    public void stopPreview() {
        if (mPushStreamManager != null) {
            mPushStreamManager.stopPreview();
        }
    }

    /**
     * Clears the pause flag, so a later return to the foreground does not restart pushing after an
     * explicit stop.
     */
    public void stopPushStream() {
        if (mPushStreamManager != null) {
            isPausePushStream = false;
            mPushStreamManager.reset();
        }
    }

    public void switchCamera() {
        if (mPushStreamManager != null) {
            mPushStreamManager.switchCamera();
        }
    }

    /**
     * 处理前后台切换
     * 1. 退后台 推流中则暂停推流，否则停止预览
     * 2. 回前台 根据退后台时的推流状态恢复推流并重开预览
     */
    public void switchForeBackground(int visibility) {
        if (visibility == View.GONE) {
            if (mPushStreamManager.isPushing()) {
                pausePushStream();
                // Status 1 is reported only when an active push was paused; a preview without a
                // push is just stopped.
                sendPushBehaviorStatus(1);
            } else {
                stopPreview();
            }
        } else if (visibility == View.VISIBLE) {
            // Clearing the flag before resuming means a second VISIBLE event only restarts the
            // preview.
            if (isPausePushStream) {
                isPausePushStream = false;
                // Chains preview then push: once startPreview emits true, status 2 is sent and
                // startPushStream is subscribed through concatMap, so pushing starts only after
                // the preview has started.
                startPreview().filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean surfaceReady) {

                        return surfaceReady;
                    }

                }).concatMap(new Func1<Boolean, Observable<?>>() {
                    @Override
                    public Observable<?> call(Boolean surfaceReady) {
                        sendPushBehaviorStatus(2);
                        return startPushStream();
                    }
                }).subscribe(new DefaultSubscriber("onResume start push stream"));

            } else {
                // Subscribing is what triggers the preview; the returned Observable does nothing
                // on its own.
                startPreview().subscribe();
            }
        }
    }

    /**
     * 切换推流地址
     */
    public void switchPushStreamUrl(String pushStreamUrl, Action1<Boolean> callback) {
        if (mPushStreamManager != null) {
            // A later resume from the background pushes to the new address.
            mPushStreamUrl = pushStreamUrl;
            // The callback is handed to the manager as given; this view never calls it itself.
            mPushStreamManager.restartPushStream(pushStreamUrl, callback);
        }
    }


    public void unRegistStreamEventListener(StreamEventListener listener) {
        if (mPushStreamManager != null) {
            mPushStreamManager.removeListener(listener);
        }
    }
}
