/*
 * Manages any number of pull-stream players for Flutter, each drawing onto its own surface
 * texture. createPuller creates a texture, wraps it in a player and returns the texture id. Every
 * other call looks up the player by that id argument and answers "player is null" when the id is
 * unknown or the player has been released. Players are released explicitly through releasePuller,
 * and onDetach releases any that remain. Player events reach Flutter through the shared
 * StreamEventListener.
 */
package com.obronix.common.stream.stream_plugin.pullstream;

import android.util.LongSparseArray;

import com.obronix.common.stream.stream_plugin.AbsStreamPlugin;
import com.obronix.common.stream.stream_plugin.StreamEventListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * 拉流方法调用逻辑
 * 1. 具有多个播放器的生命周期
 */
public class PullStreamPlugin extends AbsStreamPlugin {
    protected String TAG = "PullStreamPlugin";
    /**
     * Keyed by texture id, which is also the id Flutter passes back in the id argument.
     */
    private final LongSparseArray<PullStreamPluginImpl> mVideoPlayers= new LongSparseArray<>();

    public PullStreamPlugin(StreamEventListener streamEventListener) {
        super(streamEventListener);
    }

    //### 播放器生命周期 ---------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------
    // 创建一个拉流播放器
    private void createPuller(MethodCall methodCall, MethodChannel.Result result) {
        // Needs the registry that onAttach stored; each call creates a new texture and a new
        // player.
        TextureRegistry.SurfaceTextureEntry handle = mTextureRegistry.createSurfaceTexture();

        PullStreamPluginImpl player = new PullStreamPluginImpl(handle);
        long textureId = handle.id();
        mVideoPlayers.put(textureId, player);

        player.setStreamEventListener(mStreamEventListener);

        Map reply = new HashMap();
        // The reply is a map with one key, id; later calls address this player by that same id.
        reply.put("id", textureId);
        result.success(reply);
    }

    // 释放所有播放器
    private void disposeAllPlayers() {
        // Players are released by index and the array is cleared once at the end, so it is never
        // changed during the loop.
        for (int i = 0; i < mVideoPlayers.size(); i++) {
            mVideoPlayers.valueAt(i).release();
        }
        mVideoPlayers.clear();
    }

    //------------------------------------------------------------------------------------

    private PullStreamPluginImpl getItem(MethodCall methodCall) {
        // The id arrives as an int and is widened to the long key, so id 7 finds key 7L; a missing
        // id throws on unboxing and the base class sends an error reply.
        int textureId = methodCall.argument("id");
        return mVideoPlayers.get(textureId);
    }

    /**
     * 获取当前会话的实时音频音量
     */
    private void getPullerVoicePower(MethodCall methodCall, MethodChannel.Result result) {
        PullStreamPluginImpl pullstreamPlugin = getItem(methodCall);
        // The second check also covers a wrapper whose puller has already been released.
        if (pullstreamPlugin == null || pullstreamPlugin.mStreamPuller == null) {
            result.error("getVoicePower", "player is null", null);
            return;
        }
        // This returns 0 while the puller has no video player yet, for example before
        // startPullStream.
        int voice = pullstreamPlugin.mStreamPuller.getVoicePower();
        result.success(voice);
    }

    /**
     * 获取视频宽高
     */
    private void getVideoWH(MethodCall methodCall, MethodChannel.Result result) {
        PullStreamPluginImpl pullstreamPlugin = getItem(methodCall);
        if (pullstreamPlugin != null) {
            Map wh = new HashMap();
            // Width and height read 0 until the puller has created its video player.
            int videoWidth = pullstreamPlugin.mStreamPuller.getVideoWidth();
            int videoHeight = pullstreamPlugin.mStreamPuller.getVideoHeight();
            wh.put("videoWidth", videoWidth);
            wh.put("videoHeight", videoHeight);
            result.success(wh);
        } else {
            result.error("getVideoWH", "player is null", null);
        }
    }

    private void releasePuller(MethodCall methodCall, MethodChannel.Result result) {
        PullStreamPluginImpl pullstreamPlugin = getItem(methodCall);
        if (pullstreamPlugin != null) {
            // The entry is dropped, so later calls with this id answer "player is null".
            pullstreamPlugin.release();
            // The same int id argument is widened to long here, matching the key that createPuller
            // stored.
            mVideoPlayers.remove(methodCall.<Integer>argument("id"));
            result.success(true);
        } else {
            result.error("releasePuller", "player is null", null);
        }
    }

    /**
     * 设置拉流静音状态
     */
    private void setPullerAudioStatus(MethodCall methodCall, MethodChannel.Result result) {
        PullStreamPluginImpl pullstreamPlugin = getItem(methodCall);
        // mute is read before the player check, so a missing mute argument throws even when the id
        // is unknown.
        boolean mute = methodCall.argument("mute");
        if (pullstreamPlugin == null || pullstreamPlugin.mStreamPuller == null) {
            result.error("setPullerAudioStatus", "player is null", null);
            return;
        }
        pullstreamPlugin.mStreamPuller.setAudioStatus(mute);
        result.success(true);
    }

    /**
     * 开始拉流
     */
    private void startPullStream(MethodCall methodCall, MethodChannel.Result result) {
        String url = methodCall.argument("stream");
        PullStreamPluginImpl pullstreamPlugin = getItem(methodCall);
        if (pullstreamPlugin != null) {
            // A null or empty url creates the puller's video player without starting it, and
            // success is still returned.
            pullstreamPlugin.startPlay(url);
            result.success(true);
        } else {
            result.error("startPullStream", "player is null", null);
        }
    }

    private void stopPullStream(MethodCall methodCall, MethodChannel.Result result) {
        PullStreamPluginImpl pullstreamPlugin = getItem(methodCall);
        if (pullstreamPlugin != null) {
            // Stopping releases the underlying video player but keeps the entry and its texture,
            // so startPullStream can be called again with the same id.
            pullstreamPlugin.stopPlay();
            result.success(true);
        } else {
            result.error("stopPullStream", "player is null", null);
        }
    }


    @Override
    public void onAttach(TextureRegistry textureRegistry) {
        // The registry is kept for createPuller, which needs it to create textures.
        mTextureRegistry = textureRegistry;

        registerMethod("createPuller", this::createPuller);
        registerMethod("startPullStream", this::startPullStream);
        registerMethod("stopPullStream", this::stopPullStream);

        // 释放，需要显式的调用
        registerMethod("releasePuller", this::releasePuller);
        registerMethod("getPullerVoicePower", this::getPullerVoicePower);
        registerMethod("setPullerAudioStatus", this::setPullerAudioStatus);
        registerMethod("getVideoWH", this::getVideoWH);


    }

    @Override
    public void onDetach() {
        // Releases every remaining player together with its texture and surface.
        disposeAllPlayers();
    }

}
