/*
 * Owns one stream pusher together with its Flutter texture entry and the Surface wrapping that
 * texture, and translates plugin-level beauty, filter and network requests into calls on the
 * pusher's video manager. The constructor wires the texture to a StreamPusher and registers an
 * app-wide lifecycle listener that forwards background and foreground changes. releaseSender
 * undoes all of this, and after it runs the other methods cannot be used because mVideoSender is
 * null. Beauty setters first check that the video manager exists, and most of them set beauty mode
 * 1 before applying parameters.
 */
package com.obronix.common.stream.stream_plugin.pushstream;

import android.view.Surface;

import com.quavatro.meelivevideo.VideoManager;
import com.obronix.common.stream.stream_plugin.StreamEventListener;
import com.obronix.common.stream.stream_plugin.util.ContextUtil;
import com.obronix.common.stream.stream_plugin.util.LifecycleChangeListener;
import com.obronix.common.stream.stream_plugin.util.NetworkUtil;

import io.flutter.view.TextureRegistry;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PushStreamPluginImpl {
    public StreamPusher mVideoSender;
    private TextureRegistry.SurfaceTextureEntry mTextureEntry;
    private Surface mSurface;

    private final LifeChangeListener listener;


    public PushStreamPluginImpl(TextureRegistry.SurfaceTextureEntry textureEntry, int width, int height) {
        mSurface = new Surface(textureEntry.surfaceTexture());
        mTextureEntry = textureEntry;
        // The pusher draws into this Surface, and the Surface feeds the texture whose id Flutter
        // displays; the size is in pixels.
        mVideoSender = new StreamPusher(mSurface, mTextureEntry.id(), width, height);
        listener = new LifeChangeListener(mVideoSender);
        // Registration is with a process-wide listener tied to the application context, so
        // releaseSender has to remove it.
        LifecycleChangeListener.get(ContextUtil.getAppContext()).addListener(listener);
    }

    public Map<String, Boolean> _getBeautySetting() {
        boolean supportFilter = false;
        boolean supportFace = false;
        boolean supportStBeauty = false;
        // Every flag stays false when there is no sender or video manager; otherwise two flags
        // come from the manager and one from a static check on the app context.
        if (mVideoSender != null && mVideoSender.mVideoManager != null) {
            supportFilter = mVideoSender.mVideoManager.isSupport(2);
            supportFace = mVideoSender.mVideoManager.isSupport(4);
            supportStBeauty = VideoManager.isSupportSTBeautyForLiving(ContextUtil.getAppContext());
        }


        Map<String, Boolean> map = new HashMap<>();
        map.put("support_filter", supportFilter);
        map.put("support_self_face", supportFace);
        map.put("support_st_beauty", supportStBeauty);
        return map;
    }

    public Map<String, String> getNetwork() {
        Map<String, String> map = new HashMap<>();
        String status = "良好";
        // Values from 1 to 29 give the middle label and values above 30 give the worst. Exactly
        // 30, zero or a negative value keeps the default label; for example, 30 falls through both
        // branches.
        int netWorkChangeValue = mVideoSender.getNetWorkChangeValue();
        if (netWorkChangeValue > 0 && netWorkChangeValue < 30) {
            status = "一般";
        } else if (netWorkChangeValue > 30) {
            status = "较差";
        }

        // Having no network overrides the computed level.
        map.put("stauts", NetworkUtil.isNetworkAvailable(ContextUtil.getAppContext()) ? status : "无网络");
        return map;
    }

    public void releaseSender() {
        // Unregisters first so that no lifecycle callback reaches a sender that is being released.
        // Each field is nulled after release, so a second call only repeats the unregister.
        LifecycleChangeListener.get(ContextUtil.getAppContext()).removeListener(listener);
        if (mVideoSender != null) {
            mVideoSender.release();
            mVideoSender = null;
        }
        if (mTextureEntry != null) {
            mTextureEntry.release();
            mTextureEntry = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    public void setBeautyparam(int milkWhiteLevel, int rosyLevel, int lookSaturateLevel, int sharpenLevel) {
        if (mVideoSender.mVideoManager != null) {
            mVideoSender.mVideoManager.setBeautyMode(1);
            // Levels are expected in 0–100 and are scaled to 0–1, e.g. 50 becomes 0.5f; beauty is
            // enabled after all four parameters are set.
            mVideoSender.mVideoManager.setParamBeauty(1, rosyLevel * 1.0f / 100);
            mVideoSender.mVideoManager.setParamBeauty(2, milkWhiteLevel * 1.0f / 100);
            mVideoSender.mVideoManager.setParamBeauty(4, lookSaturateLevel * 1.0f / 100);
            mVideoSender.mVideoManager.setParamBeauty(3, sharpenLevel * 1.0f / 100);
            mVideoSender.mVideoManager.enableBeauty(true);
        }
    }

    public void setFilterProgress(double progress) {
        if (mVideoSender.mVideoManager != null) {
            // Filter strength is stored as beauty parameter 0, scaled from 0–100 to 0–1.
            mVideoSender.mVideoManager.setParamBeauty(0, (float) (progress / 100));
        }

    }

    public void setParamBeauty(int key, double value) {
        if (mVideoSender.mVideoManager != null) {
            mVideoSender.mVideoManager.setBeautyMode(1);
            // Unlike setBeautyparam, the value is passed without scaling, and beauty is not
            // explicitly enabled.
            mVideoSender.mVideoManager.setParamBeauty(key, (float) value);
        }
    }

    public void setFilterType(int type) {
    }

    public void setParamFaceReshape(int key, double value) {
        if (mVideoSender.mVideoManager != null) {
            mVideoSender.mVideoManager.setBeautyMode(1);
            mVideoSender.mVideoManager.setParamFaceReshape(key, (float) value);
        }
    }



    public void setSTBeauty(int fengheLevel, int blur_level) {
        if (mVideoSender.mVideoManager != null) {
            mVideoSender.mVideoManager.setBeautyMode(1);
            // Both levels are scaled from 0–100 to 0–1 before being applied as face-reshape
            // parameters 1 and 0, and beauty is then enabled.
            mVideoSender.mVideoManager.setParamFaceReshape(1, (float)fengheLevel/100);
            mVideoSender.mVideoManager.setParamFaceReshape(0, (float)blur_level/100);
            mVideoSender.mVideoManager.enableBeauty(true);
        }
    }

    public void setSelfBeauty(int filter, float progress) {
        if (mVideoSender.mVideoManager != null) {
            // Beauty mode is set even when the filter value is outside 1–9 and nothing else
            // changes.
            mVideoSender.mVideoManager.setBeautyMode(1);
            // maps the UI item type to a beauty or face-reshape parameter
            switch (filter) {
                case 1:{
                    mVideoSender.mVideoManager.setParamBeauty(2, progress);
                } break;
                case 2:{
                    mVideoSender.mVideoManager.setParamBeauty(1, progress);
                } break;
                case 3:{
                    mVideoSender.mVideoManager.setParamFaceReshape(0, progress);
                } break;
                case 4:{
                    mVideoSender.mVideoManager.setParamFaceReshape(5, progress);
                } break;
                case 5:{
                    mVideoSender.mVideoManager.setParamFaceReshape(7, progress);
                } break;
                case 6:{
                    mVideoSender.mVideoManager.setParamFaceReshape(1, progress);
                } break;
                case 7:{
                    mVideoSender.mVideoManager.setParamFaceReshape(3, progress);
                } break;
                case 8:{
                    mVideoSender.mVideoManager.setParamFaceReshape(4, progress);
                } break;
                case 9:{
                    mVideoSender.mVideoManager.setParamFaceReshape(9, progress);
                } break;
                default:
                    break;
            }
        }
    }

    public void setStreamEventListener(StreamEventListener streamEventListener) {
        // Throws if called after releaseSender, since mVideoSender is null then.
        this.mVideoSender.setStreamEventListener(streamEventListener);
    }

    /**
     * Holds the pusher only weakly, so the app-wide listener list does not keep a pusher alive.
     * Each callback checks the reference and does nothing once it has been cleared.
     */
    private static class LifeChangeListener implements LifecycleChangeListener.Listener {

        private final WeakReference<StreamPusher> mVideoSenderWeakReference;

        @Override
        public void onBecameBackground() {
            if (mVideoSenderWeakReference.get() != null) {
                mVideoSenderWeakReference.get().becomeBackGround();
            }
        }

        @Override
        public void onBecameForeground() {
            if (mVideoSenderWeakReference.get() != null) {
                mVideoSenderWeakReference.get().becomeForeGround();
            }
        }

        private LifeChangeListener(StreamPusher videoSender) {
            this.mVideoSenderWeakReference = new WeakReference<>(videoSender);
        }
    }
}
