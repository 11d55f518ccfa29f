/*
 * Routes every Flutter call on the plugin channel to a handler looked up by method name, and
 * pushes SDK events back to Dart over the same channel. attach stores the channel, creates the
 * live, audience and room helpers once, and passes itself to them as the MethodHandlerRegistry
 * before filling in its own entries. It registers the SDK status listeners the first time and the
 * join-anchor invite listener on every attach. dispatchMethodCall runs the matching handler, and
 * outgoing events go through invokeFlutterMethod, which does nothing until a channel is set.
 */
package com.obronix.commom.livesdk_plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.commom.livesdk_plugin.audience.AudienceRoomHandler;
import com.obronix.commom.livesdk_plugin.entity.ResultMapFactory;
import com.obronix.commom.livesdk_plugin.entity.response.NWAgreeInviteJoinAnchorEntityForFlutter;
import com.obronix.commom.livesdk_plugin.entity.response.NWReceiveJoinAnchorInviteMessageEntityForFlutter;
import com.obronix.commom.livesdk_plugin.live.LiveMethodHandler;
import com.obronix.commom.livesdk_plugin.room.RoomChannelHandler;
import com.obronix.commom.livesdk_plugin.util.DisplayUtil;
import com.obronix.commom.livesdk_plugin.util.MethodCallArgs;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.linkmic.callback.LinkMicDataListener;
import com.obronix.common.linkmic.entity.NWAgreeInviteJoinAnchorRequest;
import com.obronix.common.linkmic.entity.NWRejectInviteJoinAnchorEntity;
import com.obronix.common.linkmic.entity.NWRejectInviteJoinAnchorRequest;
import com.obronix.common.livesdkcomponent.LiveSdkManager;
import com.obronix.common.livesdkcomponent.entity.LiveStatusEntity;
import com.obronix.common.livesdkcomponent.entity.PushBehaviorStatusEntity;
import com.obronix.common.livesdkcomponent.listener.LiveStatusListener;
import com.obronix.common.livesdkcomponent.listener.PushBehaviorListener;
import com.obronix.common.streamcomponent.api.PushStreamHelperForFlutter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口的调度
 */
public class LiveSdkDelegate implements MethodHandlerRegistry {

    /**
     * The single instance is created the first time getInstance loads this holder class.
     */
    private static class SingletonHolder {
        private static final LiveSdkDelegate INSTANCE = new LiveSdkDelegate();
    }

    /**
     * The map is keyed by Dart method name. Registering the same name again replaces the earlier
     * action, so repeating attach only overwrites entries.
     */
    private final Map<String, MethodCallAction<MethodCall, MethodChannel.Result>> handlers = new HashMap<>();
    private MethodChannel methodChannel;
    private LiveMethodHandler pushStreamController;
    private AudienceRoomHandler linkMicController;
    /**
     * Nothing in this class resets the flag, so later attach calls do not register the status
     * listeners a second time.
     */
    private boolean initialized;

    public static LiveSdkDelegate getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LiveSdkDelegate() {

    }
    private void ensureInitialized() {
        if (initialized) {
            return;
        }
        // 注册全局单例的状态回调
        registerStatusListeners();
        initialized = true;
    }
    /**
     * Called from the plugin's onAttachedToEngine. The null checks keep the helpers from an
     * earlier attach, but methodChannel is replaced each time, so events go to the newest channel.
     * RoomChannelHandler is created only together with the first AudienceRoomHandler, and no
     * reference to it is kept here.
     */
    public void attach(Context context,
                       TextureRegistry textureRegistry,
                       MethodChannel methodChannel) {
        DisplayUtil.setContext(context);
        this.methodChannel = methodChannel;
        if (pushStreamController == null) {
            pushStreamController = new LiveMethodHandler(textureRegistry, this);
        }
        if (linkMicController == null) {
            linkMicController = new AudienceRoomHandler(textureRegistry, this);
            new RoomChannelHandler(this);
        }
        registerHandler("init", this::initSdk);
        registerHandler("ikcveffectsCheck", this::checkEffectsLicense);
        registerHandler("setMaiDianUploadDomain", this::setUploadDomain);
        registerHandler("releaseLive", this::releaseLive);

        // 拓展接口
        registerHandler("acceptJoinAnchorInvitation", this::acceptJoinAnchorInvitation);
        registerHandler("rejectJoinAnchorInvitation", this::rejectJoinAnchorInvitation);
        ensureInitialized();
        // release() drops the invite listener, so each attach registers it again.
        registerJoinAnchorInviteListener();
    }
    /**
     * Only the invite listener is undone here. The helpers, handler map, channel reference and
     * status listeners stay in place.
     */
    public void release() {


        // 注销全局单例注册方法
        unregisterJoinAnchorInviteListener();
    }

    /**
     * Releases the push and link-mic helpers if attach has created them. It always replies with
     * the empty success map, even when neither helper exists.
     */
    private void releaseLive(MethodCall call, MethodChannel.Result result) {

        if (pushStreamController != null) {
            pushStreamController.release();
        }

        if (linkMicController != null) {
            linkMicController.releaseLinkMic();
        }
        result.success(ResultMapFactory.create());
    }

    /**
     * Returns true whenever a handler exists, even if that handler threw. In that case the result
     * gets error code "flutterJavaError" with the exception message. Example: an unregistered name
     * such as "foo" gets notImplemented and returns false.
     */
    public boolean dispatchMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        MethodCallAction<MethodCall, MethodChannel.Result> handler =
                handlers.get(methodCall.method);
        if (handler != null) {
            try {
                handler.accept(methodCall, result);
            } catch (Exception e) {
                e.printStackTrace();
                IKLog.e("LiveSdkDelegate", methodCall.method + " 桥接方法异常 " + e.getMessage());
                result.error("flutterJavaError", "桥接方法异常 " + e.getMessage(), null);
            }
            return true;
        }

        result.notImplemented();
        return false;
    }
    /**
     * 初始化sdk
     */
    private void initSdk(MethodCall methodCall, MethodChannel.Result result) {

        // "init" takes no arguments. It only starts the SDK services and then replies with the
        // empty success map.
        LiveSdkManager.getInstance().initServices();

        // 调用 LiveSdkManager 相应的初始化方法
        result.success(ResultMapFactory.create());
    }


    /**
     * The helper is forwarded only after attach has built the live handler, and a call made before
     * attach drops it.
     */
    public void setPushStreamHelper(PushStreamHelperForFlutter pushStreamHelper) {
        if (this.pushStreamController != null) {
            pushStreamController.setPushHelper(pushStreamHelper);
        }
    }

    /**
     * invokeMethod is called without a result callback, so any value Dart returns is ignored.
     * Events raised before attach are dropped.
     */
    public void invokeFlutterMethod(String method, Map map) {
        if (methodChannel != null) {
            methodChannel.invokeMethod(method, map);
        }
    }

    /**
     * 注册flutter方法
     */
    @Override
    public void registerHandler(String method,
                                MethodCallAction<MethodCall, MethodChannel.Result> action) {
        handlers.put(method, action);
    }


    //--------------------------------------拓展接口 start----------------------------------------------
    /**
     * 接收连麦邀请
     * @param methodCall---{live_id=xxx,slot_id=}
     */
    private void acceptJoinAnchorInvitation(MethodCall methodCall, MethodChannel.Result result) {
        String liveId = methodCall.argument("live_id");
        // The argument is unboxed into an int, so a missing slot_id throws a NullPointerException,
        // which dispatchMethodCall reports as flutterJavaError.
        int slotId = methodCall.argument("slot_id");

        NWAgreeInviteJoinAnchorRequest agreeInviteJoinAnchorRequest = new NWAgreeInviteJoinAnchorRequest();
        agreeInviteJoinAnchorRequest.live_id = liveId;
        agreeInviteJoinAnchorRequest.slot_id = slotId;
        // Both outcomes reply through result.success. On data, the entity's JSON goes under
        // "data"; on error, the map is built from the SDK error code and message, so Dart must
        // read the map to tell the two apart.
        LiveSdkManager.getInstance().getLinkMicSdkService().agreeInviteJoinAnchor(agreeInviteJoinAnchorRequest, new LinkMicDataListener<NWAgreeInviteJoinAnchorEntityForFlutter>() {
            @Override
            public void onNewData(NWAgreeInviteJoinAnchorEntityForFlutter nwAgreeInviteJoinAnchorEntityForFlutter) {
                Log.d("LinkMicManager", "主播同意上麦申请成功" + nwAgreeInviteJoinAnchorEntityForFlutter.toJson());
                Map<String, Object> resultMap = ResultMapFactory.create();
                resultMap.put("data", nwAgreeInviteJoinAnchorEntityForFlutter.toJson());
                result.success(resultMap);
            }

            @Override
            public void onError(NvwaError nvwaError) {
                Log.d("LinkMicManager", "主播同意上麦申请失败：" + nvwaError.errorMessage);
                Map<String, Object> resultMap = ResultMapFactory.create(nvwaError.errorCode, nvwaError.errorMessage);
                result.success(resultMap);
            }
        });
    }
    /**
     * 拒绝连麦
     * @param methodCall---{live_id=xxx,invitee_id=,slot_id=}
     */
    private void rejectJoinAnchorInvitation(MethodCall methodCall, MethodChannel.Result result) {

        // The same unboxing applies here: a missing slot_id throws before any request is sent.
        int slotId = methodCall.argument("slot_id");
        String liveId = methodCall.argument("live_id");
        // 介绍人id 观众id
        long inviterId = MethodCallArgs.getLongArgument(methodCall, "invitee_id");
        NWRejectInviteJoinAnchorRequest request = new NWRejectInviteJoinAnchorRequest();
        request.slot_id = slotId;
        request.live_id = liveId;
        request.inviter_id = inviterId;
        // A successful reject replies with the empty map only, and the returned SDK entity is not
        // passed on to Dart.
        LiveSdkManager.getInstance().getLinkMicSdkService().rejectInviteJoinAnchor(request, new LinkMicDataListener<NWRejectInviteJoinAnchorEntity>() {
            @Override
            public void onNewData(NWRejectInviteJoinAnchorEntity rejectInviteJoinAnchorEntity) {
                Log.d("LinkMicManager", "观众拒绝连麦邀请成功");
                Map<String, Object> resultMap = ResultMapFactory.create();
                result.success(resultMap);
            }

            @Override
            public void onError(NvwaError nvwaError) {
                Log.d("LinkMicManager", "观众拒绝连麦邀请失败：" + nvwaError.errorMessage);
                Map<String, Object> resultMap = ResultMapFactory.create(nvwaError.errorCode, nvwaError.errorMessage);
                result.success(resultMap);
            }
        });
    }
    /**
     * Invite messages and their errors both go to the Dart method
     * registerJoinAnchorInvitationMessageCallback. Any exception while building or sending the map
     * is caught and printed, so it does not leave the SDK callback.
     */
    public void registerJoinAnchorInviteListener() {
        LiveSdkManager.getInstance().getLinkMicSdkService().registerReceiveJoinAnchorInviteEvent(new LinkMicDataListener<NWReceiveJoinAnchorInviteMessageEntityForFlutter>() {
            @Override
            public void onNewData(NWReceiveJoinAnchorInviteMessageEntityForFlutter entity) {
                try {
                    Map<String, Object> resultMap = ResultMapFactory.create();
                    resultMap.put("data", entity.toJson());
                    LiveSdkDelegate.getInstance().invokeFlutterMethod("registerJoinAnchorInvitationMessageCallback", resultMap);
                }catch (Exception exception){
                    exception.printStackTrace();
                }
            }

            @Override
            public void onError(NvwaError nvwaError) {
                try {
                    Map<String, Object> resultMap = ResultMapFactory.create(nvwaError.errorCode, nvwaError.errorMessage);
                    LiveSdkDelegate.getInstance().invokeFlutterMethod("registerJoinAnchorInvitationMessageCallback", resultMap);
                }catch (Exception exception){
                    exception.printStackTrace();
                }
            }
        });
    }
    /**
     * 注销连麦监听
     */
    public void unregisterJoinAnchorInviteListener() {
        LiveSdkManager.getInstance().getLinkMicSdkService().unRegisterReceiveJoinAnchorInviteEvent();
    }

    /**
     * Live status and anchor push-behaviour status are each sent as a {"status": ...} JSON string
     * under "data". They go to registerLiveStatusChangedCallback and
     * registerAnchorStateChangedCallback respectively, and errors go to the same Dart methods with
     * the error code and message.
     */
    private void registerStatusListeners() {
        LiveSdkManager.getInstance()
                .getLiveSdkService()
                .registerLiveStatusListener(LiveStatusEntity.class, new LiveStatusListener<LiveStatusEntity>() {
                    @Override
                    public void onNewData(LiveStatusEntity liveStatusEntity) {
                        Map<String, Object> resultMap = ResultMapFactory.create();
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("status", liveStatusEntity.status);
                        resultMap.put("data", jsonObject.toString());
                        invokeFlutterMethod("registerLiveStatusChangedCallback", resultMap);
                    }

                    @Override
                    public void onError(NvwaError nvwaError) {
                        Map<String, Object> resultMap = ResultMapFactory.create(nvwaError.errorCode, nvwaError.errorMessage);
                        invokeFlutterMethod("registerLiveStatusChangedCallback", resultMap);
                    }
                });
        LiveSdkManager.getInstance().getLiveSdkService().registerPushBehaviorStatusListener(PushBehaviorStatusEntity.class, new PushBehaviorListener<PushBehaviorStatusEntity>() {
            @Override
            public void onNewData(PushBehaviorStatusEntity pushBehaviorStatusEntity) {
                if (pushBehaviorStatusEntity != null) {
                    Log.d("LiveSdk", "主播行为状态--> entity.status==" + pushBehaviorStatusEntity.status);
                }
                Map<String, Object> resultMap = ResultMapFactory.create();
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("status", pushBehaviorStatusEntity.status);
                resultMap.put("data", jsonObject.toString());
                invokeFlutterMethod("registerAnchorStateChangedCallback", resultMap);
            }

            @Override
            public void onError(NvwaError nvwaError) {
                Map<String, Object> resultMap = ResultMapFactory.create(nvwaError.errorCode, nvwaError.errorMessage);
                invokeFlutterMethod("registerAnchorStateChangedCallback", resultMap);
            }
        });

    }
    //--------------------------------------接口方法 start----------------------------------------------

    /**
     * 检查effect 证书
     * @param methodCall {license='',}
     * @param result ResultMapFactory.create
     */
    private void checkEffectsLicense(MethodCall methodCall, MethodChannel.Result result) {

        // The license is stored through LiveCommonStorage without any check here, and the reply is
        // always the empty success map.
        String license = methodCall.argument("license");
        LiveCommonStorage.setEffectsCheckLicense(license);
        result.success(ResultMapFactory.create());
    }
    // 仅校验maidian 上报域名是否为空
    private void setUploadDomain(MethodCall methodCall, MethodChannel.Result result) {
        String domain = methodCall.argument("domain");
        // TextUtils.isEmpty treats both null and "" as empty, so a missing domain replies false.
        // The domain is not stored, and the reply is a bare Boolean rather than the factory map
        // the other handlers use.
        if (TextUtils.isEmpty(domain)) {
            result.success(false);
        } else {
            result.success(true);
        }
    }
}
