/*
 * Bridges the Flutter calls audienceJoinRoom and audienceLeaveRoom to the live SDK service, with
 * the constructor registering both with the method registry. Joining builds a new Flutter texture
 * and Surface sized in pixels from the dp width and height, and rebuilds the link-mic manager when
 * slots are given. It then sends an enter-room entity and posts the reply to the main thread as a
 * result map. Leaving sends a leave entity, then frees the link-mic manager and the surface. The
 * surface, texture id and link-mic manager are fields shared by both calls, so each join replaces
 * what the previous one set up.
 */
package com.obronix.commom.livesdk_plugin.audience;

import android.text.TextUtils;
import android.view.Surface;

import com.obronix.commom.livesdk_plugin.FlutterPushStreamListener;
import com.obronix.commom.livesdk_plugin.MethodHandlerRegistry;
import com.obronix.commom.livesdk_plugin.entity.ResultMapFactory;
import com.obronix.commom.livesdk_plugin.entity.response.LiveRoomEntityForFlutter;
import com.obronix.commom.livesdk_plugin.linkmic.LinkMicManager;
import com.obronix.commom.livesdk_plugin.util.DisplayUtil;
import com.obronix.commom.livesdk_plugin.util.MainThreadRunner;
import com.obronix.commom.livesdk_plugin.util.MethodCallArgs;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.livesdkcomponent.LiveSdkManager;
import com.obronix.common.livesdkcomponent.api.LiveSdkService;
import com.obronix.common.livesdkcomponent.listener.RoomDataListener;
import com.obronix.common.roomcomponent.api.ConnMessageEntity;
import com.obronix.common.roomcomponent.api.RoomCallback;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 中转观众连麦请求
 */
public class AudienceRoomHandler {
    /**
     * resetSurface sets the entry, surface and textureId together; the surface goes to the SDK as
     * the render target and textureId goes back to Flutter so it can display that texture.
     */
    private TextureRegistry.SurfaceTextureEntry surfaceTextureEntry;
    private Surface surface;
    private Long textureId;
    private TextureRegistry textureRegistry;
    private MethodHandlerRegistry pluginRegistrar;
    /**
     * Assigned only when a join carries a non-empty slots list; an older manager is disposed
     * before it is replaced.
     */
    private LinkMicManager linkMic;

    public void registerHandlers() {
        pluginRegistrar.registerHandler("audienceJoinRoom", (MethodCall call, MethodChannel.Result result) -> joinRoom(call, result));
        pluginRegistrar.registerHandler("audienceLeaveRoom", (MethodCall call, MethodChannel.Result result) -> leaveRoom(call, result));
    }

    /**
     * Both fields are assigned before registerHandlers runs, so the handlers can use them from the
     * first call.
     */
    public AudienceRoomHandler(TextureRegistry textureRegistry, MethodHandlerRegistry pluginRegistrar) {
        this.textureRegistry = textureRegistry;
        this.pluginRegistrar = pluginRegistrar;
        registerHandlers();
    }

    /**
     * The arguments first, width and height are unboxed straight into primitives, so the caller
     * must always supply them.
     */
    private void joinRoom(MethodCall call, final MethodChannel.Result result) {

        long uid = MethodCallArgs.getLongArgument(call, "uid");
        long createId = MethodCallArgs.getLongArgument(call, "create_id");
        String roomId = call.argument("room_id");
        int isAllowAlphaOn = call.argument("first");
        String assignUid = call.argument("obj_id");
        String pullUrl = call.argument("pull_url");
        double width = call.argument("width");
        double height = call.argument("height");
        // Flutter sends the view size in dp, and the pixel values are used for the texture buffer,
        // the link-mic manager and the SDK call alike.
        int playWidth = DisplayUtil.dpToPx(width);
        int playHeight = DisplayUtil.dpToPx(height);
        // 连麦slot信息
        List<Integer> slots = call.argument("slots");
        String pushUrl = call.argument("push_url");
        int slot = 0;
        Integer slotTemp = call.argument("slot");
        if (slotTemp != null) {
            slot = slotTemp;
        }
        // For example, slots [1, 2] selects link-mic mode, while a null or empty list selects a
        // single stream; only the latter gets a FlutterPushStreamListener bound to textureId.
        boolean isLinkMic = slots != null && slots.size() > 0;
        if (isLinkMic) {
            if (linkMic != null) {
                linkMic.dispose();
            }
            linkMic = new LinkMicManager(pluginRegistrar, slots, textureRegistry, uid, false, playWidth, playHeight);
        }
        // This must run before the SDK call so that the surface and textureId read below are the
        // freshly created ones.
        resetSurface(playWidth, playHeight);
        ConnMessageEntity.EnterRoomEntity enterRoomEntity =
                new ConnMessageEntity.EnterRoomEntity(uid, createId, roomId, isAllowAlphaOn, assignUid, true);

        // slot stays 0 when no slot argument is sent; slot and push URL reach the entity only with
        // a non-empty push URL, while the pull URL is always set.
        if (!TextUtils.isEmpty(pushUrl)) {
            // 把自己本身已存在slot的数据告诉服务器客户端
            enterRoomEntity.slot_id = slot;
            enterRoomEntity.push_stream_url = pushUrl;
        }
        enterRoomEntity.pull_stream_url = pullUrl;
        enterRoomEntity.extra = getExtra(call);
        LiveSdkService service = LiveSdkManager.getInstance().getLiveSdkService();
        service.audienceJoinRoomForFlutter(DisplayUtil.getContext(), surface, slots, slot, playWidth, playHeight, enterRoomEntity, LiveRoomEntityForFlutter.class, isLinkMic ? null :
                new FlutterPushStreamListener(0, textureId), new RoomDataListener<LiveRoomEntityForFlutter>() {
            @Override
            public void onNewData(final LiveRoomEntityForFlutter flutter) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> resultMap = ResultMapFactory.createMap();
                        // textureId is read from the field when the reply arrives, not captured at
                        // call time, so a newer join made before this reply would put its id here.
                        flutter.texture_id = textureId;
                        resultMap.put("data", flutter.toJson());
                        result.success(resultMap);
                    }
                });
            }

            @Override
            public void onError(final NvwaError error) {
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        // SDK errors are delivered through result.success with an error map, so
                        // the Dart side has to inspect the map rather than catch a channel error.
                        result.success(ResultMapFactory.createErrorMap(error.errorCode, error.errorMessage));
                    }
                });
            }
        });
    }

    private void leaveRoom(MethodCall call, final MethodChannel.Result result) {
        long uid = MethodCallArgs.getLongArgument(call, "uid");
        long createId = MethodCallArgs.getLongArgument(call, "create_id");
        String roomId = call.argument("room_id");
        ConnMessageEntity.LeaveRoomEntity entity = new ConnMessageEntity.LeaveRoomEntity(uid, createId, roomId);
        entity.extra = getExtra(call);
        LiveSdkManager.getInstance().getLiveSdkService().audienceLeaveRoomForFlutter(entity, new RoomCallbackBridge(this, result));
        // Link-mic resources and the surface are released right after the leave request is sent,
        // without waiting for its reply.
        releaseLinkMic();
        releaseSurface();
    }

    /**
     * Turns RoomCallback replies into method-channel results, posting each one to the main thread
     * as a small Runnable that holds this bridge.
     */
    class RoomCallbackBridge implements RoomCallback {

        final MethodChannel.Result result;

        RoomCallbackBridge(AudienceRoomHandler handler, MethodChannel.Result result) {
            this.result = result;
        }

        /**
         * @param errCode   错误码
         * @param throwable 具体的异常
         */
        @Override
        public void onFail(final int errCode, final Throwable throwable) {
            // The failure becomes an error map built from errCode and the throwable's message.
            MainThreadRunner.post(new FailureReplyRunnable(this, errCode, throwable));
        }

        /**
         * @param response 每次房间请求的响应体
         */
        @Override
        public void onSuccess(JSONObject response) {
            // On success the response JSON is sent to Flutter as a string under "data".
            MainThreadRunner.post(new SuccessReplyRunnable(this, response));
        }

        class FailureReplyRunnable implements Runnable {

            final AudienceRoomHandler.RoomCallbackBridge bridge;
            final int errCode;
            final Throwable throwable;

            FailureReplyRunnable(AudienceRoomHandler.RoomCallbackBridge bridge, int errCode, Throwable throwable) {
                this.bridge = bridge;
                this.errCode = errCode;
                this.throwable = throwable;
            }

            @Override
            public void run() {
                bridge.result.success(ResultMapFactory.createErrorMap(errCode, throwable.getMessage()));
            }
        }

        class SuccessReplyRunnable implements Runnable {

            final AudienceRoomHandler.RoomCallbackBridge bridge;
            final JSONObject response;

            SuccessReplyRunnable(AudienceRoomHandler.RoomCallbackBridge bridge, JSONObject response) {
                this.bridge = bridge;
                this.response = response;
            }

            @Override
            public void run() {
                Map<String, Object> resultMap = ResultMapFactory.createMap();
                resultMap.put("data", response.toString());
                bridge.result.success(resultMap);
            }
        }
    }

    /**
     * Does nothing if no link-mic join has created a manager.
     */
    public void releaseLinkMic() {
        if (linkMic != null)
            linkMic.dispose();
    }

    /**
     * Returns the optional "extra" argument unchanged, or null when the call has none; join and
     * leave both attach it to their entity.
     */
    private Object getExtra(MethodCall call) {
        Object extra;
        if (call.hasArgument("extra"))
            extra = call.argument("extra");
        else
            extra = null;
        return extra;
    }

    /**
     * The old texture is released first, so each join holds one texture, and the buffer is sized
     * to the pixel dimensions so that rendered frames fill it.
     */
    private void resetSurface(int playWidth, int playHeight) {
        releaseSurface();
        surfaceTextureEntry = textureRegistry.createSurfaceTexture();
        surfaceTextureEntry.surfaceTexture().setDefaultBufferSize(playWidth, playHeight);
        surface = new Surface(surfaceTextureEntry.surfaceTexture());
        textureId = surfaceTextureEntry.id();
    }

    /**
     * Both fields are nulled after release, so a repeated call does nothing; textureId is left as
     * it was.
     */
    private void releaseSurface() {
        if (surfaceTextureEntry != null) {
            surfaceTextureEntry.release();
            surfaceTextureEntry = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

}
