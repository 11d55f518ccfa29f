/*
 * Exposes camera live-stream pushing to Flutter through named method-channel handlers, each of
 * which looks up a PushStreamPluginImpl by the "id" argument and forwards to it or to its
 * mVideoSender. onAttach stores the texture registry and binds each channel method name to a
 * handler. createPusher must run first: it creates the surface texture, builds the pusher and
 * returns the texture id that later calls send back as "id". mVideoPlayers is the shared state.
 * createPusher empties it before adding, releasePusher removes one entry and onDetach empties it,
 * and each of these releases the pusher's resources first. Handlers with no matching pusher either
 * report result.error or answer success with a default value.
 */
package com.obronix.common.stream.stream_plugin.pushstream;

import android.util.LongSparseArray;

import com.obronix.common.stream.stream_plugin.AbsStreamPlugin;
import com.obronix.common.stream.stream_plugin.StreamEventListener;
import com.obronix.common.stream.stream_plugin.util.ContextUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds at most one pusher at a time, since createPusher disposes all existing ones first. Keys
 * are texture ids; releasePusher and disposeAllPlayers remove entries.
 */
public class PushStreamPlugin extends AbsStreamPlugin {
    /**
     * An entry is released before it is removed, so every pusher still in this map has a non-null
     * mVideoSender; that is why most handlers dereference it without a check.
     */
    private final LongSparseArray<PushStreamPluginImpl> mVideoPlayers = new LongSparseArray<>();

    protected String TAG = "PushStreamPlugin";

    public PushStreamPlugin(StreamEventListener streamEventListener) {
        super(streamEventListener);
    }


    /**
     * Replies with a map holding "id" = texture id. Because all earlier pushers are disposed
     * first, an id returned by a previous call stops resolving after this one.
     */
    private void createPusher(MethodCall call, MethodChannel.Result result) {
        disposeAllPlayers();
        // Sizes arrive as Double logical units and are converted to pixels, then truncated to int;
        // a missing "width" or "height" throws when unboxed.
        int width = (int) ContextUtil.dip2px(call.<Double>argument("width"));
        int height = (int) ContextUtil.dip2px(call.<Double>argument("height"));

        final TextureRegistry.SurfaceTextureEntry textureEntry = mTextureRegistry.createSurfaceTexture();

        // Sizes the texture's buffers to the same pixel size that is given to the pusher, so
        // frames drawn into the Surface match the texture.
        textureEntry.surfaceTexture().setDefaultBufferSize(width, height);

        PushStreamPluginImpl pusherPlugin = new PushStreamPluginImpl(textureEntry, width, height);
        // Must follow construction, since the pusher's mVideoSender exists only once the
        // PushStreamPluginImpl constructor has run.
        pusherPlugin.setStreamEventListener(mStreamEventListener);
        long textureId = textureEntry.id();
        mVideoPlayers.put(textureId, pusherPlugin);
        Map<String, Object> reply = new HashMap<>();
        // The id is a long, and the caller passes it back as "id"; getItem reads it back as an
        // int.
        reply.put("id", textureId);
        result.success(reply);
    }

    /**
     * Each pusher releases its sender, texture entry and Surface before the map is cleared.
     * Indexing with valueAt is safe because nothing is removed during the loop.
     */
    private void disposeAllPlayers() {
        for (int i = 0; i < mVideoPlayers.size(); i++) {
            mVideoPlayers.valueAt(i).releaseSender();
        }
        mVideoPlayers.clear();
    }


    private void enableVideoMirror(MethodCall call, MethodChannel.Result result) {
        PushStreamPluginImpl pusherPlugin = getItem(call);
        if (pusherPlugin != null) {
            // Unboxing means a missing "enable" throws here rather than producing an error reply.
            // The reply is whatever boolean the sender returns.
            boolean enable = call.argument("enable");
            boolean video = pusherPlugin.mVideoSender.enableVideoMirror(enable);
            result.success(video);
        } else {
            result.error("enableVideoMirror", "pusher is null", null);
        }
    }



    private void getCameraFacing(MethodCall call, MethodChannel.Result result) {
        PushStreamPluginImpl pusherPlugin = getItem(call);
        if (pusherPlugin != null) {
            result.success(pusherPlugin.mVideoSender.getCameraFacing());
        } else {
            result.error("getCameraFacing", "pusher is null", null);
        }

    }

    private void getCameraMirror(MethodCall call, MethodChannel.Result result) {
        PushStreamPluginImpl pusherPlugin = getItem(call);
        if (pusherPlugin != null) {
            // Converts the sender's boolean to 1 or 0 for the channel reply.
            result.success(pusherPlugin.mVideoSender.getCameraMirror() == true ? 1 : 0);
        } else {
            result.error("getCameraMirror", "pusher is null", null);
        }

    }

    /**
     * A missing "id" throws while unboxing. The int is widened to long for the lookup.
     */
    private PushStreamPluginImpl getItem(MethodCall call) {
        int viewId = call.argument("id");
        return mVideoPlayers.get(viewId);
    }

    /**
     * Never errors. With no pusher it replies with a map holding only the default status label
     * under the "stauts" key, the same key getNetwork uses.
     */
    private void getNetWork(MethodCall call, MethodChannel.Result result) {
        PushStreamPluginImpl pusherPlugin = getItem(call);
        Map<String, String> netWork = new HashMap<>();
        netWork.put("stauts", "良好");
        result.success(pusherPlugin != null ? pusherPlugin.getNetwork() : netWork);
    }

    private void getPusherVoicePower(MethodCall call, MethodChannel.Result result) {
        PushStreamPluginImpl pusherPlugin = getItem(call);
        // Unlike most handlers here, this one also checks mVideoSender before calling into it.
        if (pusherPlugin != null && pusherPlugin.mVideoSender != null) {
            result.success(pusherPlugin.mVideoSender.getVoicePower());
        } else {
            result.error("getPusherVoicePower", "sender is null", null);
        }

    }

    /**
     * Releases resources and drops the entry, so later calls with this id answer "pusher is null".
     */
    private void releasePusher(MethodCall call, MethodChannel.Result result) {
        PushStreamPluginImpl pusherPlugin = getItem(call);
        if (pusherPlugin != null) {
            pusherPlugin.releaseSender();
            // Removal uses the same "id" argument as the lookup, unboxed and widened to long, so
            // the same entry is dropped.
            mVideoPlayers.remove(call.<Integer>argument("id"));
            result.success(true);
        } else {
            result.error("releaseSend", " sendView is null", null);
        }
    }

    /**
     * Always answers success with an empty string, whether or not a pusher exists, and always
     * requests beauty mode 1.
     */
    private void setBeautyMode(MethodCall call, MethodChannel.Result result) {
        PushStreamPluginImpl pusherPlugin = getItem(call);
        if (pusherPlugin != null) {
            pusherPlugin.mVideoSender.mVideoManager.setBeautyMode(1);
        }
        result.success("");
    }

    private void setBeautyParam(MethodCall call, MethodChannel.Result result) {
        // All four levels are unboxed before the lookup, so a missing one throws even when there
        // is no pusher. setBeautyparam maps "skin" to beauty parameter 1, "white" to 2, "pink" to
        // 4 and "red" to 3, each divided by 100.
        int milkWhiteLevel = (int) call.argument("white");
        int rosyLevel = (int) call.argument("skin");
        int lookSaturateLevel = (int) call.argument("pink");
        int sharpenLevel = (int) call.argument("red");
        PushStreamPluginImpl pusherPlugin = getItem(call);
        if (pusherPlugin != null) {
            pusherPlugin.setBeautyparam(milkWhiteLevel,rosyLevel,lookSaturateLevel,sharpenLevel);
        }
        result.success("");
    }
    private void setFilterProgress(MethodCall call, MethodChannel.Result result) {
        // The presence check guards the unboxing on the next line; an absent "progress" yields a
        // plain success with no change.
        if (call.argument("progress") != null) {
            double progress = call.argument("progress");
            PushStreamPluginImpl pusherPlugin = getItem(call);
            if (pusherPlugin != null) {
                pusherPlugin.setFilterProgress(progress);
            }
        }
        result.success("");
    }

    /**
     * Same pattern as setFilterProgress: an absent "type" skips the lookup, and success is always
     * sent.
     */
    private void setFilterType(MethodCall call, MethodChannel.Result result) {
        if (call.argument("type") != null) {
            int type = call.argument("type");
            PushStreamPluginImpl pusherPlugin = getItem(call);
            if (pusherPlugin != null) {
                pusherPlugin.setFilterType(type);
            }
        }
        result.success("");
    }

    private void setParamBeauty(MethodCall call, MethodChannel.Result result) {
        PushStreamPluginImpl pusherPlugin = getItem(call);
        // "type" and "value" are unboxed before the pusher check, so a missing argument throws
        // instead of reaching the error reply.
        int key = call.argument("type");
        double value = call.argument("value");
        if (pusherPlugin != null ) {
            pusherPlugin.setParamBeauty(key, value);
            result.success(true);
        } else {
            result.error("setParamBeauty", "sender is null", null);
        }
    }

    private void setParamFaceReshape(MethodCall call, MethodChannel.Result result) {
        PushStreamPluginImpl pusherPlugin = getItem(call);
        // Same argument handling as setParamBeauty, but the value goes to face reshaping instead
        // of beauty parameters.
        int key = call.argument("type");
        double value = call.argument("value");
        if (pusherPlugin != null ) {
            pusherPlugin.setParamFaceReshape(key, value);
            result.success(true);
        } else {
            result.error("setParamFaceReshape", "sender is null", null);
        }
    }

    private void setPusherAudioStatus(MethodCall call, MethodChannel.Result result) {
        PushStreamPluginImpl pusherPlugin = getItem(call);
        // "mute" is read before the null check; true or false is passed to the sender unchanged.
        boolean mute = call.argument("mute");

        if (pusherPlugin != null && pusherPlugin.mVideoSender != null) {
            pusherPlugin.mVideoSender.setAudioStatus(mute);
            result.success(true);
        } else {
            result.error("setPusherAudioStatus", "player is null", null);
        }
    }

    private void setSTBeauty(MethodCall call, MethodChannel.Result result) {
        // "eye" becomes face-reshape parameter 1 and "face" becomes parameter 0, each scaled by
        // 1/100 in setSTBeauty.
        int fengheLevel = call.argument("eye");
        int blur_level = call.argument("face");
        PushStreamPluginImpl pusherPlugin = getItem(call);
        if (pusherPlugin != null) {
            pusherPlugin.setSTBeauty(fengheLevel,blur_level);
        }
        result.success("");
    }

    private void setSelfBeauty(MethodCall call, MethodChannel.Result result) {
        int filter = call.argument("type");
        int progress = call.argument("progress");
        // Integer progress becomes a 0–1 fraction, e.g. 75 becomes 0.75f; the cast to float comes
        // before the division, so the integer division that would give 0 is avoided.
        float p = (float)progress/100;
        PushStreamPluginImpl pusherPlugin = getItem(call);
        if (pusherPlugin != null) {
            pusherPlugin.setSelfBeauty(filter,p);
        }
        result.success("");
    }

    private void showBeautySetting(MethodCall call, MethodChannel.Result result) {
        Map<String, Boolean> defMap = new HashMap<>();
        defMap.put("support_filter", false);
        defMap.put("support_self_face", false);
        defMap.put("support_st_beauty", false);
        PushStreamPluginImpl pusherPlugin = getItem(call);
        // The three default flags are all false, so the caller sees no beauty features when there
        // is no pusher.
        Map<String, Boolean> map = pusherPlugin != null ? pusherPlugin._getBeautySetting() : defMap;
        result.success(map);
    }

    private void startPreview(MethodCall call, MethodChannel.Result result) {
        PushStreamPluginImpl pusherPlugin = getItem(call);
        if (pusherPlugin != null) {
            String anchor = call.argument("stream");
            // The preview size is read before startPreview is called. Index 1 is reported as
            // "previewW" and index 0 as "previewH".
            int[] previewWH = pusherPlugin.mVideoSender.getPreviewWH();
            pusherPlugin.mVideoSender.startPreview(anchor);
            Map<String, Integer> map = new HashMap<>();

            // If the sender returns null or fewer than two values, the reply is an empty map
            // rather than an error.
            if (previewWH != null && previewWH.length > 1) {
                map.put("previewW",previewWH[1]);
                map.put("previewH",previewWH[0]);
            }
            result.success(map);
        } else {
            result.error("startPreview", " sendView is null", null);
        }
    }

    private void startPushAudioStream(MethodCall call, MethodChannel.Result result) {
        PushStreamPluginImpl pusherPlugin = getItem(call);
        if (pusherPlugin != null) {
            if (call.arguments != null) {
                String anchor = call.argument("anchor");
                String stream = call.argument("stream");
                String picPath = call.argument("picPath");
                String hlPath = call.argument("hlPath");
                // Puts the sender into the audio state (true) with the two image paths before
                // pushing, so this call differs from startPushVideoStream only in that step.
                pusherPlugin.mVideoSender.setVideoState(true,picPath,hlPath);
                pusherPlugin.mVideoSender.startPushStream(stream,anchor);
                result.success(true);
            } else {
                result.error("startSend", " argument is must ", null);
            }
        } else {
            result.error("startSend", " sendView is null", null);
        }
    }

    private void startPushVideoStream(MethodCall call, MethodChannel.Result result) {
        PushStreamPluginImpl pusherPlugin = getItem(call);
        if (pusherPlugin != null) {
            if (call.arguments != null) {
                String anchor = call.argument("anchor");
                String stream = call.argument("stream");
                // The argument order is stream then anchor, the reverse of how they are read.
                pusherPlugin.mVideoSender.startPushStream(stream,anchor);
                result.success(true);
            } else {
                result.error("startSend", " argument is must ", null);
            }
        } else {
            result.error("startSend", " sendView is null", null);
        }
    }

    /**
     * Only stops the preview; the pusher stays in the map and can be previewed again with the same
     * id.
     */
    private void stopPreview(MethodCall call, MethodChannel.Result result) {
        PushStreamPluginImpl pusherPlugin = getItem(call);
        if (pusherPlugin != null) {
            pusherPlugin.mVideoSender.stopPreview();
            result.success(true);
        } else {
            result.error("stopPreview", " sendView is null", null);
        }
    }

    /**
     * Stops sending but keeps the pusher registered; resources are freed only by releasePusher or
     * disposal.
     */
    private void stopPushStream(MethodCall call, MethodChannel.Result result) {
        PushStreamPluginImpl pusherPlugin = getItem(call);
        if (pusherPlugin != null) {
            pusherPlugin.mVideoSender.stopSend();
            result.success(true);
        } else {
            result.error("stopSend", " sendView is null", null);
        }
    }


    private void switchCameraFacing(MethodCall call, MethodChannel.Result result) {
        PushStreamPluginImpl pusherPlugin = getItem(call);
        if (pusherPlugin != null) {
            pusherPlugin.mVideoSender.switchCameraFacing();
            result.success(true);
        } else {
            result.error("switchCameraFacing", "pusher is null", null);
        }

    }

    /**
     * Sets the same state that startPushAudioStream sets, but takes the audio flag from "isAudio"
     * and the image path from "path", so a running push can be switched between modes.
     */
    private void switchPushStreamType(MethodCall call, MethodChannel.Result result) {
        PushStreamPluginImpl pusherPlugin = getItem(call);
        if (pusherPlugin != null) {
            boolean isAudio =  call.argument("isAudio");
            String path =  call.argument("path");
            String hlPath =  call.argument("hlPath");
            pusherPlugin.mVideoSender.setVideoState(isAudio,path,hlPath);
            result.success(true);
        } else {
            result.error("setVideoState", " sendView is null", null);
        }
    }

    @Override
    public void onAttach(TextureRegistry registry) {
        // The registry must be stored before any handler runs, because createPusher takes its
        // surface texture from it.
        this.mTextureRegistry = registry;
        registerMethod("createPusher", this::createPusher);
        registerMethod("startPreview", this::startPreview);
        registerMethod("stopPreview", this::stopPreview);
        registerMethod("startPushVideoStream", this::startPushVideoStream);
        registerMethod("startPushAudioStream", this::startPushAudioStream);
        registerMethod("stopPushStream", this::stopPushStream);
        registerMethod("switchCameraFacing", this::switchCameraFacing);
        registerMethod("getCameraFacing", this::getCameraFacing);
        registerMethod("enableVideoMirror", this::enableVideoMirror);
        // The channel name "videoMirror" is served by getCameraMirror, so it reads the mirror
        // state rather than setting it.
        registerMethod("videoMirror", this::getCameraMirror);
        registerMethod("getNetWork", this::getNetWork);
        registerMethod("setParamFaceReshape", this::setParamFaceReshape);
        registerMethod("setParamBeauty", this::setParamBeauty);
        registerMethod("getPusherVoicePower", this::getPusherVoicePower);
        registerMethod("setPusherAudioStatus", this::setPusherAudioStatus); //麦克风开关
        registerMethod("releasePusher", this::releasePusher);
        registerMethod("switchPushStreamType", this::switchPushStreamType);
        registerMethod("setBeautyMode", this::setBeautyMode);
        registerMethod("setBeautyParam", this::setBeautyParam);
        registerMethod("setFilterProgress", this::setFilterProgress);
        registerMethod("setFilterType", this::setFilterType);
        registerMethod("setSTBeauty", this::setSTBeauty);
        registerMethod("setSelfBeauty", this::setSelfBeauty);
        registerMethod("showBeautySetting", this::showBeautySetting);
    }

    /**
     * Releases every pusher and empties the map, so ids handed out earlier no longer resolve.
     */
    @Override
    public void onDetach() {
        disposeAllPlayers();
    }
}
