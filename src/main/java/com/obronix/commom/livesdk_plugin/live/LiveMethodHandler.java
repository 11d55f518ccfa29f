/*
 * Connects the Flutter method channel to the live SDK for the host's own stream. The constructor
 * registers the handlers, and they share the main texture (textureEntry, surface and textureId),
 * the current push helper and the link-mic manager. prepareLive or startLive builds the main
 * texture and asks the live service to open the stream. After the service succeeds, the service's
 * push helper is stored, and the camera, beauty and audio handlers depend on it. stopLive sends
 * the close request and tears everything down, so the next start builds a new texture. Every
 * reply, including failures, goes through result.success with a map from ResultMapFactory, so
 * Flutter must read the map to tell them apart.
 */
package com.obronix.commom.livesdk_plugin.live;

import android.view.Surface;

import com.google.gson.JsonObject;
import com.obronix.commom.livesdk_plugin.FlutterPushStreamListener;
import com.obronix.commom.livesdk_plugin.entity.ResultMapFactory;
import com.obronix.commom.livesdk_plugin.entity.response.NWCloseLiveEntityForFlutter;
import com.obronix.commom.livesdk_plugin.entity.response.PrepareLiveEntityForFlutter;
import com.obronix.commom.livesdk_plugin.entity.response.StartLiveResultEntityForFlutter;
import com.obronix.commom.livesdk_plugin.MethodHandlerRegistry;
import com.obronix.commom.livesdk_plugin.linkmic.LinkMicManager;
import com.obronix.commom.livesdk_plugin.linkmic.MicSlotEntity;
import com.obronix.commom.livesdk_plugin.util.DisplayUtil;
import com.obronix.commom.livesdk_plugin.util.ForegroundDetector;
import com.obronix.commom.livesdk_plugin.util.MainThreadRunner;
import com.obronix.commom.livesdk_plugin.util.MethodCallArgs;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.livesdkcomponent.LiveSdkManager;
import com.obronix.common.livesdkcomponent.listener.DataEntityListener;
import com.obronix.common.livesdkcomponent.listener.PrepareLiveListener;
import com.obronix.common.livesdkcomponent.listener.ResponseCallback;
import com.obronix.common.livesdkcomponent.live.StreamLiveDefaultNetworkImpl;
import com.obronix.common.roomcomponent.api.ConnMessageEntity;
import com.obronix.common.streamcomponent.api.PushStreamHelperForFlutter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves the live-room channel methods. It builds the main preview texture, starts and stops the
 * live, and forwards camera, beauty and audio calls to the current push helper. It listens for
 * foreground changes from construction on.
 */
public class LiveMethodHandler implements ForegroundDetector.ForegroundListener {
    private MethodHandlerRegistry pluginHost;
    private TextureRegistry textureRegistry;
    /**
     * The id Flutter uses to show the main preview. It is set by rebuildSurface together with
     * surface and textureEntry.
     */
    private Long textureId;
    private Surface surface;
    private TextureRegistry.SurfaceTextureEntry textureEntry;
    /**
     * Created by startLive only when a non-empty slot list is given. Any earlier manager is
     * disposed first.
     */
    private LinkMicManager micSlotManager;
    /**
     * Taken from the live service after a successful prepare or start. While it is null, every
     * camera, beauty and audio call replies with error -1.
     */
    private PushStreamHelperForFlutter pushHelper;

    public LiveMethodHandler(TextureRegistry textureRegistry, MethodHandlerRegistry pluginHost) {
        this.textureRegistry = textureRegistry;
        this.pluginHost = pluginHost;
        ForegroundDetector.getInstance(DisplayUtil.getContext()).addListener(this);
        registerChannelHandlers();
    }

    /**
     * Each call rebuilds the main texture, so any texture id Flutter got earlier is replaced by
     * the one sent in the success data.
     */
    private void prepareLive(MethodCall call, MethodChannel.Result result) {
        // width and height arrive as doubles in dp and are converted to pixels.
        final long createId = MethodCallArgs.getLongArgument(call, "create_id");
        final int width = DisplayUtil.dpToPx(((Double) call.argument("width")).doubleValue());
        final int height = DisplayUtil.dpToPx(((Double) call.argument("height")).doubleValue());
        String liveType = (String) call.argument("live_type");
        String shareAddrPre = (String) call.argument("share_addr_pre");

        // The texture is rebuilt before the request, so the service gets the new surface and
        // textureId. Those are the values the listener and the reply use.
        rebuildSurface(width, height);

        StreamLiveDefaultNetworkImpl.PrepareReqParam req_param = new StreamLiveDefaultNetworkImpl.PrepareReqParam(liveType, shareAddrPre, createId);
        req_param.extra = getExtra(call);
        LiveSdkManager.getInstance().getLiveSdkService().prepareLiveRoomForFlutter(DisplayUtil.getContext(), surface, textureId, width, height,
                req_param, PrepareLiveEntityForFlutter.class, new FlutterPushStreamListener(0, textureId), new PrepareLiveListener<PrepareLiveEntityForFlutter>() {
                    @Override
                    public void onNewData(PrepareLiveEntityForFlutter data) {
                        // The push helper is read from the service only once preparing succeeds.
                        // Control calls made before this reply with an error.
                        setPushHelper(LiveSdkManager.getInstance().getLiveSdkService().getPushStreamHelperForFlutter());
                        Map<String, Object> map = ResultMapFactory.successMap();
                        data.texture_id = textureId;
                        map.put("data", data.toJson());
                        result.success(map);
                    }

                    @Override
                    public void onError(NvwaError error) {
                        // Failures are sent through result.success with an error map, not
                        // result.error.
                        result.success(ResultMapFactory.errorMap(error.errorCode, error.errorMessage));
                    }
                });
    }

    private void stopPreview(MethodCall call, MethodChannel.Result result) {
        LiveSdkManager.getInstance().getLiveSdkService().stopPreviewForFlutter();
        result.success(ResultMapFactory.successMap());
    }

    /**
     * Slots decide the link-mic setup. For example, slots [1, 2, 3] create a new manager and set
     * slot_num to 3, while a null or empty list creates no manager and leaves slot_num unset.
     * mySlot is the slot this host pushes on, and it is registered in the manager once the start
     * succeeds.
     */
    private void startLive(MethodCall call, MethodChannel.Result result) {
        String room_id = (String) call.argument("live_id");
        String liveType = (String) call.argument("live_type");
        String push_url = (String) call.argument("push_url");
        final int width = DisplayUtil.dpToPx(((Double) call.argument("width")).doubleValue());
        final int height = DisplayUtil.dpToPx(((Double) call.argument("height")).doubleValue());
        // pub_stat and landscape are unboxed, so both arguments must be present; a missing one
        // fails with a NullPointerException.
        int pub_stat = (Integer) call.argument("pub_stat");
        int landscape = (Integer) call.argument("landscape");
        final long createId = MethodCallArgs.getLongArgument(call, "create_id");
        final List<Integer> slots = (List<Integer>) call.argument("slots");
        final int mySlot = MethodCallArgs.getIntArgument(call, "slot");
        String video_path = (String) call.argument("video_path");
        String title = (String) call.argument("title");
        String cover = (String) call.argument("cover");

        boolean hasSlots = slots != null && slots.size() > 0;
        if (hasSlots) {
            // The previous manager is disposed before it is replaced, so its slots do not stay
            // open next to the new ones.
            if (micSlotManager != null) {
                micSlotManager.dispose();
            }
            micSlotManager = new LinkMicManager(pluginHost, slots, textureRegistry, Long.valueOf(createId), true, width, height);
        }

        ConnMessageEntity.EnterRoomEntity enterRoomEntity = new ConnMessageEntity.EnterRoomEntity(0L, 0L, "", 0, "", true);

        StreamLiveDefaultNetworkImpl.StartLiveReqParam req_param = new StreamLiveDefaultNetworkImpl.StartLiveReqParam(room_id, liveType, pub_stat, landscape, createId);
        req_param.extra = getExtra(call);
        req_param.video_path = video_path;
        req_param.cover = cover;
        req_param.title = title;
        if (hasSlots) {
            req_param.slot_num = slots.size();
        }
        // The surface built by prepareLive is reused when one is present. After stopLive the
        // surface is null, so a start that follows a stop always builds a new texture. For
        // example, prepare then start keeps the same textureId, while stop then start gets a new
        // one.
        if (surface == null || textureId == -1) {
            rebuildSurface(width, height);
        }
        LiveSdkManager.getInstance().getLiveSdkService().startLiveForFlutter(DisplayUtil.getContext(), push_url, surface, textureId, width, height,
                slots, mySlot, enterRoomEntity, req_param,
                StartLiveResultEntityForFlutter.class,
                new FlutterPushStreamListener(0, textureId),
                new StartLiveCallback(hasSlots, mySlot, push_url, result));
    }

    /**
     * The room key read here is room_id, whereas startLive reads live_id.
     */
    private void stopLive(MethodCall call, MethodChannel.Result result) {
        String room_id = (String) call.argument("room_id");
        long uid = MethodCallArgs.getLongArgument(call, "uid");
        long createId = MethodCallArgs.getLongArgument(call, "create_id");
        ConnMessageEntity.LeaveRoomEntity leaveRoomEntity = new ConnMessageEntity.LeaveRoomEntity(uid, createId, room_id);
        leaveRoomEntity.extra = getExtra(call);
        LiveSdkManager.getInstance().getLiveSdkService().closeLiveForFlutter(leaveRoomEntity, NWCloseLiveEntityForFlutter.class, new DataEntityListener<NWCloseLiveEntityForFlutter>() {
            @Override
            public void onNewData(NWCloseLiveEntityForFlutter data) {
                result.success(ResultMapFactory.successMap(data.toJson()));
            }

            @Override
            public void onError(NvwaError error) {
                result.success(ResultMapFactory.errorMap(error.errorCode, error.errorMessage));
            }
        });
        // This runs right after the close request is sent, not in its callback, so slots and the
        // push helper are torn down whether or not the close succeeds.
        release();
    }

    /**
     * Every handler from here to switchPushStreamType follows the same pattern: it acts only on
     * the stored push helper, and without one it replies with code -1 and the message
     * pushStreamHelperForFlutter==null.
     */
    private void switchCameraFacing(MethodCall call, MethodChannel.Result result) {
        if (pushHelper != null) {
            pushHelper.switchCamera();
            result.success(ResultMapFactory.successMap());
        } else {
            result.success(ResultMapFactory.errorMap(-1, "pushStreamHelperForFlutter==null"));
        }
    }

    private void getCameraFacing(MethodCall call, MethodChannel.Result result) {
        if (pushHelper != null) {
            int facing = pushHelper.getCameraFacing();
            JsonObject data = new JsonObject();
            data.addProperty("facing", facing);
            result.success(ResultMapFactory.successMap(data.toString()));
        } else {
            result.success(ResultMapFactory.errorMap(-1, "pushStreamHelperForFlutter==null"));
        }
    }

    private void enableVideoMirror(MethodCall call, MethodChannel.Result result) {
        if (pushHelper != null) {
            // The argument is unboxed to a boolean, so it must be present.
            boolean enable = (boolean) call.argument("enable");
            pushHelper.enableVideoMirror(enable);
            result.success(ResultMapFactory.successMap());
        } else {
            result.success(ResultMapFactory.errorMap(-1, "pushStreamHelperForFlutter==null"));
        }
    }

    private void videoMirror(MethodCall call, MethodChannel.Result result) {
        if (pushHelper != null) {
            boolean mirror = pushHelper.videoMirror();
            JsonObject data = new JsonObject();
            // The boolean is sent as 1 for mirrored and 0 for not mirrored.
            data.addProperty("state", mirror ? 1 : 0);
            result.success(ResultMapFactory.successMap(data.toString()));
        } else {
            result.success(ResultMapFactory.errorMap(-1, "pushStreamHelperForFlutter==null"));
        }
    }

    private void setParamFaceReshape(MethodCall call, MethodChannel.Result result) {
        if (pushHelper != null) {
            int type = (int) call.argument("type");
            // value arrives as a double and is narrowed to float for the helper.
            double value = (double) call.argument("value");
            pushHelper.setParamFaceReshape(type, (float) value);
            result.success(ResultMapFactory.successMap());
        } else {
            result.success(ResultMapFactory.errorMap(-1, "pushStreamHelperForFlutter==null"));
        }
    }

    private void setParamBeauty(MethodCall call, MethodChannel.Result result) {
        if (pushHelper != null) {
            int type = (int) call.argument("type");
            double value = (double) call.argument("value");
            pushHelper.setParamBeauty(type, (float) value);
            result.success(ResultMapFactory.successMap());
        } else {
            result.success(ResultMapFactory.errorMap(-1, "pushStreamHelperForFlutter==null"));
        }
    }

    private void getPusherVoicePower(MethodCall call, MethodChannel.Result result) {
        if (pushHelper != null) {
            int number = pushHelper.getVoicePower();
            JsonObject data = new JsonObject();
            data.addProperty("number", number);
            result.success(ResultMapFactory.successMap(data.toString()));
        } else {
            result.success(ResultMapFactory.errorMap(-1, "pushStreamHelperForFlutter==null"));
        }
    }

    private void setPusherAudioStatus(MethodCall call, MethodChannel.Result result) {
        if (pushHelper != null) {
            boolean mute = (boolean) call.argument("mute");
            pushHelper.notifyMute(mute);
            result.success(ResultMapFactory.successMap());
        } else {
            result.success(ResultMapFactory.errorMap(-1, "pushStreamHelperForFlutter==null"));
        }
    }

    private void switchPushStreamType(MethodCall call, MethodChannel.Result result) {
        if (pushHelper != null) {
            // The channel keys isAudio, path and hlPath map to the audio-only flag, the push
            // address and the share address given to setVideoState.
            boolean audioOnly = (boolean) call.argument("isAudio");
            String rtmp = (String) call.argument("path");
            String hlsSharePath = (String) call.argument("hlPath");
            pushHelper.setVideoState(audioOnly, rtmp, hlsSharePath);
            result.success(ResultMapFactory.successMap());
        } else {
            result.success(ResultMapFactory.errorMap(-1, "pushStreamHelperForFlutter==null"));
        }
    }

    @Override
    public void onBecameBackground() {
        // A background or foreground change with no push helper is dropped and is not replayed
        // later.
        if (pushHelper != null) {
            pushHelper.onBecameBackground();
        }
    }

    @Override
    public void onBecameForeground() {
        if (pushHelper != null) {
            pushHelper.onBecameForeground();
        }
    }

    /**
     * Every channel method name is tied to one handler here, and this runs once from the
     * constructor.
     */
    private void registerChannelHandlers() {
        pluginHost.registerHandler("prepareLive", (call, result) -> prepareLive(call, result));
        pluginHost.registerHandler("stopPreview", (call, result) -> stopPreview(call, result));
        pluginHost.registerHandler("startLive", (call, result) -> startLive(call, result));
        pluginHost.registerHandler("stopLive", (call, result) -> stopLive(call, result));
        pluginHost.registerHandler("switchCameraFacing", (call, result) -> switchCameraFacing(call, result));
        pluginHost.registerHandler("getCameraFacing", (call, result) -> getCameraFacing(call, result));
        pluginHost.registerHandler("enableVideoMirror", (call, result) -> enableVideoMirror(call, result));
        pluginHost.registerHandler("videoMirror", (call, result) -> videoMirror(call, result));
        pluginHost.registerHandler("setParamFaceReshape", (call, result) -> setParamFaceReshape(call, result));
        pluginHost.registerHandler("setParamBeauty", (call, result) -> setParamBeauty(call, result));
        pluginHost.registerHandler("getPusherVoicePower", (call, result) -> getPusherVoicePower(call, result));
        pluginHost.registerHandler("setPusherAudioStatus", (call, result) -> setPusherAudioStatus(call, result));
        pluginHost.registerHandler("switchPushStreamType", (call, result) -> switchPushStreamType(call, result));
    }

    /**
     * Destroys the mic slots and the push helper. The main texture stays alive until the next
     * rebuildSurface releases it; foreground callbacks keep coming for the next live's helper.
     */
    public void release() {
        if (micSlotManager != null) {
            micSlotManager.dispose();
        }
        if (pushHelper != null) {
            pushHelper.onDestroy();
            pushHelper = null;
        }
        // The helper's onDestroy released the surface; the next start builds a new one.
        surface = null;
    }

    /**
     * The old texture entry and surface are freed before the new ones are made. After release,
     * surface is already null, so only the entry is freed. The buffer is sized to the pixel width
     * and height, for example 1080 by 1920, and textureId is updated last, from the new entry.
     */
    private void rebuildSurface(int width, int height) {
        if (textureEntry != null) {
            textureEntry.release();
        }
        if (surface != null) {
            surface.release();
        }
        textureEntry = textureRegistry.createSurfaceTexture();
        textureEntry.surfaceTexture().setDefaultBufferSize(width, height);
        surface = new Surface(textureEntry.surfaceTexture());
        textureId = textureEntry.id();
    }

    public void setPushHelper(PushStreamHelperForFlutter pushHelper) {
        this.pushHelper = pushHelper;
    }

    /**
     * Returns null both when the key is absent and when it is present with a null value.
     */
    private Object getExtra(MethodCall call) {
        if (call.hasArgument("extra")) {
            return call.argument("extra");
        }
        return null;
    }

    /**
     * Ensures the startLive result is answered once. Both callbacks check and set finished on the
     * main thread, so any reply after the first is ignored. onData does nothing, because the
     * success reply is built in onJsonData.
     */
    class StartLiveCallback implements ResponseCallback<StartLiveResultEntityForFlutter> {
        private boolean hasSlots;
        private int slotIndex;
        private String pushUrl;
        private MethodChannel.Result result;
        private boolean finished = false;

        public StartLiveCallback(boolean hasSlots, int slotIndex, String pushUrl, MethodChannel.Result result) {
            this.hasSlots = hasSlots;
            this.slotIndex = slotIndex;
            this.pushUrl = pushUrl;
            this.result = result;
        }

        @Override
        public void onError(final NvwaError error) {
            // The reply is posted because the Flutter MethodChannel.Result must be answered on the
            // platform main thread.
            MainThreadRunner.post(new Runnable() {
                @Override
                public void run() {
                    if (finished) {
                        return;
                    }
                    result.success(ResultMapFactory.errorMap(error.errorCode, error.errorMessage));
                    finished = true;
                }
            });
        }

        @Override
        public void onData(StartLiveResultEntityForFlutter data) {

        }

        @Override
        public void onJsonData(JSONObject data) {
            // The push helper is stored before the post and regardless of finished, so control
            // calls work even if an error was already sent.
            setPushHelper(LiveSdkManager.getInstance().getLiveSdkService().getPushStreamHelperForFlutter());
            // liveid must be a string or absent. If it is absent, room_id in the reply is null.
            String roomId = (String) data.opt("liveid");
            final Map<String, Object> map = ResultMapFactory.successMap();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("room_id", roomId);
            // The reply uses the enclosing textureId as it stands when the service calls back.
            jsonObject.addProperty("texture_id", textureId);
            map.put("data", jsonObject.toString());
            MainThreadRunner.post(new Runnable() {
                @Override
                public void run() {
                    if (finished) {
                        return;
                    }
                    // When slots were given, the host's own seat is added to the manager as state
                    // 3, sharing the main push helper and texture. This gives the manager an entry
                    // for the slot this host pushes on.
                    if (hasSlots && micSlotManager != null) {
                        // 3: 推流状态
                        MicSlotEntity micSlotEntity = new MicSlotEntity(slotIndex, 3, pushUrl, null);
                        micSlotEntity.pushHelper = LiveSdkManager.getInstance().getLiveSdkService().getPushStreamHelperForFlutter();
                        micSlotEntity.textureId = textureId;
                        micSlotManager.updateMicSlot(slotIndex, micSlotEntity);
                    }
                    result.success(map);
                    finished = true;
                }
            });
        }

    }

}
