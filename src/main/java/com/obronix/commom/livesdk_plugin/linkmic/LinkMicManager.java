/*
 * Connects a Flutter method channel to the link-mic service of LiveSdkManager, in both directions.
 * Construction creates a MicSlotManager for the given slots, registers nine named handlers on the
 * MethodHandlerRegistry, and then subscribes to six SDK push events. Each handler copies channel
 * arguments into a request object, calls the matching SDK method, and answers its
 * MethodChannel.Result from the SDK listener, putting both success and failure into a result map.
 * Push events flow the other way, through LiveSdkDelegate.invokeFlutterMethod. updateMicSlot
 * forwards slot data to the renderer, and dispose releases it.
 */
package com.obronix.commom.livesdk_plugin.linkmic;

import android.util.Log;

import com.obronix.commom.livesdk_plugin.MethodHandlerRegistry;
import com.obronix.commom.livesdk_plugin.LiveSdkDelegate;
import com.obronix.commom.livesdk_plugin.entity.ResultMapFactory;
import com.obronix.commom.livesdk_plugin.entity.response.NWFetchJoinAnchorListEntityForFlutter;
import com.obronix.commom.livesdk_plugin.entity.response.NWJoinAnchorEntityForFlutter;
import com.obronix.commom.livesdk_plugin.entity.response.NWQueryApplyListEntityFlutter;
import com.obronix.commom.livesdk_plugin.entity.response.NWQuiteAnchorEntityForFlutter;
import com.obronix.commom.livesdk_plugin.entity.response.NWReceiveAudienceAgreeMessageEntityForFlutter;
import com.obronix.commom.livesdk_plugin.entity.response.NWReceiveAudienceRejectMessageEntityForFlutter;
import com.obronix.commom.livesdk_plugin.entity.response.NWReceiveJoinAnchorAgreeMessageEntityForFlutter;
import com.obronix.commom.livesdk_plugin.entity.response.NWReceiveJoinAnchorMessageEntityForFlutter;
import com.obronix.commom.livesdk_plugin.entity.response.NWReceiveJoinAnchorRejectMessageEntityForFlutter;
import com.obronix.commom.livesdk_plugin.util.DisplayUtil;
import com.obronix.commom.livesdk_plugin.util.MethodCallArgs;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.linkmic.callback.LinkMicDataListener;
import com.obronix.common.linkmic.entity.NWReceiveKickOutJoinAnchorMessageEntity;
import com.obronix.common.linkmic.entity.anchor.NWAgreeRequestJoinAnchorEntity;
import com.obronix.common.linkmic.entity.anchor.NWAgreeRequestJoinAnchorRequest;
import com.obronix.common.linkmic.entity.anchor.NWFetchJoinAnchorListRequest;
import com.obronix.common.linkmic.entity.anchor.NWInviteJoinAnchorEntity;
import com.obronix.common.linkmic.entity.anchor.NWInviteJoinAnchorRequest;
import com.obronix.common.linkmic.entity.anchor.NWJoinAnchorRequest;
import com.obronix.common.linkmic.entity.anchor.NWKickOutJoinAnchorEntity;
import com.obronix.common.linkmic.entity.anchor.NWKickOutJoinAnchorRequest;
import com.obronix.common.linkmic.entity.anchor.NWQueryApplyListRequest;
import com.obronix.common.linkmic.entity.anchor.NWQuitJoinAnchorRequest;
import com.obronix.common.linkmic.entity.anchor.NWRejectRequestJoinAnchorEntity;
import com.obronix.common.linkmic.entity.anchor.NWRejectRequestJoinAnchorRequest;
import com.obronix.common.linkmic.entity.audience.NWRequestJoinAnchorEntity;
import com.obronix.common.linkmic.entity.audience.NWRequestJoinAnchorRequest;
import com.obronix.common.livesdkcomponent.LiveSdkManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.List;
import java.util.Map;

/**
 * Every side effect of construction, handler and listener registration included, happens before
 * the caller receives the object. Creating a second instance therefore registers the same handler
 * names again on whatever registry it is given.
 */
public class LinkMicManager {
    /**
     * Routes incoming channel method names to the handlers added in registerMethodHandlers; it is
     * only read during construction.
     */
    private MethodHandlerRegistry channelRegistry;
    /**
     * Owns the mic-slot textures; it is set once in the constructor and read by updateMicSlot and
     * dispose, both of which null-check it before use.
     */
    private MicSlotManager renderer;

    /**
     * engineHandle is a boxed Long unboxed with longValue(), so passing null throws
     * NullPointerException before any handler is registered; slotIds, isPlayback, width, height
     * and the texture registry go straight to MicSlotManager.
     */
    public LinkMicManager(MethodHandlerRegistry registry, List<Integer> slotIds, TextureRegistry textureRegistry, Long engineHandle, boolean isPlayback, int width, int height) {
        this.channelRegistry = registry;
        // The renderer gets the context from DisplayUtil, not one supplied by the caller.
        this.renderer = new MicSlotManager(DisplayUtil.getContext(), slotIds, textureRegistry, engineHandle.longValue(), isPlayback, width, height);
        // This call also reaches registerListeners, so a freshly constructed manager is already
        // receiving SDK push events.
        registerMethodHandlers();
    }

    /**
     * Binds each channel method name to its handler. Three names differ from the SDK calls they
     * reach: acceptJoinAnchor goes to agreeRequestJoinAnchor, rejectJoinAnchor to
     * rejectRequestJoinAnchor, and kickOutLink to kickOutJoinAnchor.
     */
    private void registerMethodHandlers() {
        this.channelRegistry.registerHandler("inviteJoinAnchor", (methodCall, result) -> {
            handleInviteJoinAnchor(methodCall, result);
        });
        this.channelRegistry.registerHandler("acceptJoinAnchor", (methodCall, result) -> {
            handleAcceptJoinAnchor(methodCall, result);
        });
        this.channelRegistry.registerHandler("rejectJoinAnchor", (methodCall, result) -> {
            handleRejectJoinAnchor(methodCall, result);
        });
        this.channelRegistry.registerHandler("kickOutLink", (methodCall, result) -> {
            handleKickOutLink(methodCall, result);
        });
        this.channelRegistry.registerHandler("queryApplyList", (methodCall, result) -> {
            handleQueryApplyList(methodCall, result);
        });
        this.channelRegistry.registerHandler("fetchJoinAnchorList", (methodCall, result) -> {
            handleFetchJoinAnchorList(methodCall, result);
        });
        this.channelRegistry.registerHandler("requestJoinAnchor", (methodCall, result) -> {
            handleRequestJoinAnchor(methodCall, result);
        });
        this.channelRegistry.registerHandler("joinAnchor", (methodCall, result) -> {
            handleJoinAnchor(methodCall, result);
        });
        this.channelRegistry.registerHandler("quitJoinAnchor", (methodCall, result) -> {
            handleQuitJoinAnchor(methodCall, result);
        });
        // Listener subscription is chained here, so it runs once per constructor call, in addition
        // to any explicit call to the public method.
        registerListeners();
    }

    /**
     * Handles inviteJoinAnchor by reading live_id, slot_id, invitee_id and source; invitee_id
     * lands in the request's invitee_uid field.
     */
    private void handleInviteJoinAnchor(MethodCall methodCall, final MethodChannel.Result result) {
        String liveId = (String) methodCall.argument("live_id");
        // slot_id is cast to Integer and unboxed. A missing key throws NullPointerException, and a
        // non-Integer value throws ClassCastException, for example a Dart int too large for 32
        // bits, which the standard codec sends as Long. Either way it fails before any request is
        // sent.
        int slotId = ((Integer) methodCall.argument("slot_id")).intValue();
        long inviteeId = MethodCallArgs.getLongArgument(methodCall, "invitee_id");
        String source = (String) methodCall.argument("source");
        NWInviteJoinAnchorRequest request = new NWInviteJoinAnchorRequest();
        request.live_id = liveId;
        request.invitee_uid = inviteeId;
        request.slot_id = slotId;
        request.source = source;
        // extra is passed through as whatever object the channel sent, or null when the key is
        // absent; see extractExtra.
        request.extra = extractExtra(methodCall);
        // The anonymous listener captures result, so whichever callback the SDK invokes answers
        // the channel call; this method itself returns before that happens.
        LiveSdkManager.getInstance().getLinkMicSdkService().inviteJoinAnchor(request, new LinkMicDataListener<NWInviteJoinAnchorEntity>() {
            @Override
            public void onNewData(NWInviteJoinAnchorEntity entity) {
                Log.d("LinkMicManager", "inviteJoinAnchor() success。。。");
                // Only the success flag goes back; the returned entity is not forwarded to
                // Flutter.
                result.success(ResultMapFactory.createSuccessMap());
            }

            @Override
            public void onError(NvwaError nvwaError) {
                Log.d("LinkMicManager", "inviteJoinAnchor() error。。。" + nvwaError.errorMessage);
                // Errors are delivered with result.success, not result.error, so the Dart side has
                // to inspect the map from createErrorMap to tell failure from success. Every
                // handler below follows the same pattern.
                result.success(ResultMapFactory.createErrorMap(nvwaError.errorCode, nvwaError.errorMessage));
            }
        });
    }

    /**
     * Handles acceptJoinAnchor by sending an agree request for link_uid on slot_id in live_id; as
     * with invite, Flutter receives only the success map, not the SDK entity.
     */
    private void handleAcceptJoinAnchor(MethodCall methodCall, final MethodChannel.Result result) {
        int slotId = ((Integer) methodCall.argument("slot_id")).intValue();
        long linkUid = MethodCallArgs.getLongArgument(methodCall, "link_uid");
        String liveId = (String) methodCall.argument("live_id");
        NWAgreeRequestJoinAnchorRequest request = new NWAgreeRequestJoinAnchorRequest();
        request.extra = extractExtra(methodCall);
        request.slot_id = slotId;
        request.link_uid = linkUid;
        request.live_id = liveId;
        LiveSdkManager.getInstance().getLinkMicSdkService().agreeRequestJoinAnchor(request, new LinkMicDataListener<NWAgreeRequestJoinAnchorEntity>() {
            @Override
            public void onNewData(NWAgreeRequestJoinAnchorEntity entity) {
                Log.d("LinkMicManager", "主播同意上麦申请 success。。。");
                result.success(ResultMapFactory.createSuccessMap());
            }

            @Override
            public void onError(NvwaError nvwaError) {
                Log.d("LinkMicManager", "主播同意上麦申请 error。。。" + nvwaError.errorMessage);
                result.success(ResultMapFactory.createErrorMap(nvwaError.errorCode, nvwaError.errorMessage));
            }
        });
    }

    /**
     * Mirrors handleAcceptJoinAnchor, using the reject request and rejectRequestJoinAnchor; the
     * argument keys and the shape of the answer are the same.
     */
    private void handleRejectJoinAnchor(MethodCall methodCall, final MethodChannel.Result result) {
        int slotId = ((Integer) methodCall.argument("slot_id")).intValue();
        long linkUid = MethodCallArgs.getLongArgument(methodCall, "link_uid");
        String liveId = (String) methodCall.argument("live_id");
        NWRejectRequestJoinAnchorRequest request = new NWRejectRequestJoinAnchorRequest();
        request.extra = extractExtra(methodCall);
        request.slot_id = slotId;
        request.link_uid = linkUid;
        request.live_id = liveId;
        LiveSdkManager.getInstance().getLinkMicSdkService().rejectRequestJoinAnchor(request, new LinkMicDataListener<NWRejectRequestJoinAnchorEntity>() {
            @Override
            public void onNewData(NWRejectRequestJoinAnchorEntity entity) {
                Log.d("LinkMicManager", "主播拒绝上麦申请 success。。。");
                result.success(ResultMapFactory.createSuccessMap());
            }

            @Override
            public void onError(NvwaError nvwaError) {
                Log.d("LinkMicManager", "主播拒绝上麦申请 error。。。" + nvwaError.errorMessage);
                result.success(ResultMapFactory.createErrorMap(nvwaError.errorCode, nvwaError.errorMessage));
            }
        });
    }

    /**
     * Handles kickOutLink. The target user is read from the key uid, not link_uid as in accept and
     * reject, and then copied into request.link_uid.
     */
    private void handleKickOutLink(MethodCall methodCall, final MethodChannel.Result result) {
        int slotId = ((Integer) methodCall.argument("slot_id")).intValue();
        long linkUid = MethodCallArgs.getLongArgument(methodCall, "uid");
        String liveId = (String) methodCall.argument("live_id");
        NWKickOutJoinAnchorRequest request = new NWKickOutJoinAnchorRequest();
        request.extra = extractExtra(methodCall);
        request.live_id = liveId;
        request.slot_id = slotId;
        request.link_uid = linkUid;
        LiveSdkManager.getInstance().getLinkMicSdkService().kickOutJoinAnchor(request, new LinkMicDataListener<NWKickOutJoinAnchorEntity>() {
            @Override
            public void onNewData(NWKickOutJoinAnchorEntity entity) {
                Log.d("LinkMicManager", "kickOutJoinAnchor() success。。。");
                result.success(ResultMapFactory.createSuccessMap());
            }

            @Override
            public void onError(NvwaError nvwaError) {
                Log.d("LinkMicManager", "kickOutJoinAnchor() error。。。" + nvwaError.errorMessage);
                result.success(ResultMapFactory.createErrorMap(nvwaError.errorCode, nvwaError.errorMessage));
            }
        });
    }

    /**
     * Handles queryApplyList, which fetches one page of applications; page_token and slot_ids are
     * forwarded as strings exactly as received.
     */
    private void handleQueryApplyList(MethodCall methodCall, final MethodChannel.Result result) {
        String pageToken = (String) methodCall.argument("page_token");
        String slotIds = (String) methodCall.argument("slot_ids");
        String liveId = (String) methodCall.argument("live_id");
        // page_size is read as an int and then turned into a string for the request, so 20 becomes
        // "20".
        int pageSize = MethodCallArgs.getIntArgument(methodCall, "page_size");
        NWQueryApplyListRequest request = new NWQueryApplyListRequest();
        request.extra = extractExtra(methodCall);
        request.live_id = liveId;
        request.slot_ids = slotIds;
        request.page_token = pageToken;
        request.page_size = String.valueOf(pageSize);
        // The listener is typed with the Flutter-side entity class, which supplies the toJson used
        // below.
        LiveSdkManager.getInstance().getLinkMicSdkService().queryApplyList(request, new LinkMicDataListener<NWQueryApplyListEntityFlutter>() {
            @Override
            public void onNewData(NWQueryApplyListEntityFlutter entity) {
                // A null entity still counts as success: Flutter then gets the plain success map
                // with no data key, so callers should treat a missing data entry as an empty
                // result.
                if (entity != null) {
                    Map<String, Object> map = ResultMapFactory.createSuccessMap();
                    // toJson is called again for the log line below, so on this path the entity is
                    // serialised twice.
                    map.put("data", entity.toJson());
                    Log.d("LinkMicManager", "获取申请连麦用户列表成功 entity== " + entity.toJson());
                    result.success(map);
                } else {
                    result.success(ResultMapFactory.createSuccessMap());
                }
            }

            @Override
            public void onError(NvwaError nvwaError) {
                Log.d("LinkMicManager", "获取申请连麦用户列表失败" + nvwaError.errorMessage);
                result.success(ResultMapFactory.createErrorMap(nvwaError.errorCode, nvwaError.errorMessage));
            }
        });
    }

    /**
     * Handles fetchJoinAnchorList; live_id and the with_anchor flag are copied unchanged into the
     * request.
     */
    private void handleFetchJoinAnchorList(MethodCall methodCall, final MethodChannel.Result result) {
        // with_anchor uses the same Integer cast and unboxing as slot_id, so it fails the same way
        // when the key is missing.
        int withAnchor = ((Integer) methodCall.argument("with_anchor")).intValue();
        String liveId = (String) methodCall.argument("live_id");
        NWFetchJoinAnchorListRequest request = new NWFetchJoinAnchorListRequest();
        request.extra = extractExtra(methodCall);
        request.live_id = liveId;
        request.with_anchor = withAnchor;
        LiveSdkManager.getInstance().getLinkMicSdkService().fetchJoinAnchorList(request, new LinkMicDataListener<NWFetchJoinAnchorListEntityForFlutter>() {
            @Override
            public void onNewData(NWFetchJoinAnchorListEntityForFlutter entity) {
                // The entity's toJson output goes under data in the success map, the same shape
                // queryApplyList returns when it has an entity.
                Map<String, Object> map = ResultMapFactory.createSuccessMap();
                map.put("data", entity.toJson());
                Log.d("LinkMicManager", "fetchJoinAnchorList() success。。。entity== " + entity.toJson());
                result.success(map);
            }

            @Override
            public void onError(NvwaError nvwaError) {
                Log.d("LinkMicManager", "fetchJoinAnchorList() error。。。" + nvwaError.errorMessage);
                result.success(ResultMapFactory.createErrorMap(nvwaError.errorCode, nvwaError.errorMessage));
            }
        });
    }

    /**
     * Handles requestJoinAnchor by sending live_id, slot_id and extra; Flutter receives only the
     * success flag, not the SDK entity.
     */
    private void handleRequestJoinAnchor(MethodCall methodCall, final MethodChannel.Result result) {
        String liveId = (String) methodCall.argument("live_id");
        int slotId = ((Integer) methodCall.argument("slot_id")).intValue();
        NWRequestJoinAnchorRequest request = new NWRequestJoinAnchorRequest();
        request.extra = extractExtra(methodCall);
        request.live_id = liveId;
        request.slot_id = slotId;
        LiveSdkManager.getInstance().getLinkMicSdkService().requestJoinAnchor(request, new LinkMicDataListener<NWRequestJoinAnchorEntity>() {
            @Override
            public void onNewData(NWRequestJoinAnchorEntity entity) {
                Log.d("LinkMicManager", "requestJoinAnchor() success。。。");
                result.success(ResultMapFactory.createSuccessMap());
            }

            @Override
            public void onError(NvwaError nvwaError) {
                Log.d("LinkMicManager", "requestJoinAnchor() error。。。" + nvwaError.errorMessage);
                result.success(ResultMapFactory.createErrorMap(nvwaError.errorCode, nvwaError.errorMessage));
            }
        });
    }

    /**
     * Handles joinAnchor. Like fetchJoinAnchorList, its success answer carries the entity's JSON
     * under data; this handler and handleQuitJoinAnchor write nothing to the log.
     */
    private void handleJoinAnchor(MethodCall methodCall, final MethodChannel.Result result) {
        int slotId = ((Integer) methodCall.argument("slot_id")).intValue();
        String liveId = (String) methodCall.argument("live_id");
        NWJoinAnchorRequest request = new NWJoinAnchorRequest();
        request.extra = extractExtra(methodCall);
        request.slot_id = slotId;
        request.live_id = liveId;
        LiveSdkManager.getInstance().getLinkMicSdkService().joinAnchor(request, new LinkMicDataListener<NWJoinAnchorEntityForFlutter>() {
            @Override
            public void onNewData(NWJoinAnchorEntityForFlutter entity) {
                Map<String, Object> map = ResultMapFactory.createSuccessMap();
                map.put("data", entity.toJson());
                result.success(map);
            }

            @Override
            public void onError(NvwaError nvwaError) {
                result.success(ResultMapFactory.createErrorMap(nvwaError.errorCode, nvwaError.errorMessage));
            }
        });
    }

    /**
     * Handles quitJoinAnchor; only live_id and extra reach the request, and Flutter receives only
     * the success flag.
     */
    private void handleQuitJoinAnchor(MethodCall methodCall, final MethodChannel.Result result) {
        int slotId = ((Integer) methodCall.argument("slot_id")).intValue();
        String liveId = (String) methodCall.argument("live_id");
        NWQuitJoinAnchorRequest request = new NWQuitJoinAnchorRequest();
        request.extra = extractExtra(methodCall);
        request.live_id = liveId;
        LiveSdkManager.getInstance().getLinkMicSdkService().quitJoinAnchor(request, new LinkMicDataListener<NWQuiteAnchorEntityForFlutter>() {
            @Override
            public void onNewData(NWQuiteAnchorEntityForFlutter entity) {
                result.success(ResultMapFactory.createSuccessMap());
            }

            @Override
            public void onError(NvwaError nvwaError) {
                result.success(ResultMapFactory.createErrorMap(nvwaError.errorCode, nvwaError.errorMessage));
            }
        });
    }

    /**
     * Stores slot data in the renderer under slotId, and does nothing when no renderer is set. No
     * channel method registered in this class reaches it.
     */
    public void updateMicSlot(int slotId, MicSlotEntity micSlotEntity) {
        MicSlotManager micSlotManager = this.renderer;
        if (micSlotManager != null) {
            micSlotManager.putSlot(slotId, micSlotEntity);
        }
    }

    /**
     * Returns the extra argument unchanged when the call's arguments contain that key, otherwise
     * null, so each request's extra field is either the Flutter value or null.
     */
    private Object extractExtra(MethodCall methodCall) {
        if (methodCall.hasArgument("extra")) {
            return methodCall.argument("extra");
        }
        return null;
    }

    /**
     * This method is public but already runs during construction. Each further call replaces the
     * link-mic listeners the SDK holds; the live and push status listeners are the delegate's.
     */
    public void registerListeners() {
        // Kick-out events send only a success map to registerKickoutCallback; the received entity
        // is not serialised or forwarded.
        LiveSdkManager.getInstance().getLinkMicSdkService().registerKickOutJoinAnchorMessageEvent(new LinkMicDataListener<NWReceiveKickOutJoinAnchorMessageEntity>() {
            @Override
            public void onNewData(NWReceiveKickOutJoinAnchorMessageEntity entity) {
                // Each callback wraps the Flutter call in try/catch, so an exception from building
                // the map or invoking the channel is printed instead of escaping into the SDK's
                // callback.
                try {
                    LiveSdkDelegate.getInstance().invokeFlutterMethod("registerKickoutCallback", ResultMapFactory.createSuccessMap());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NvwaError nvwaError) {
                try {
                    LiveSdkDelegate.getInstance().invokeFlutterMethod("registerKickoutCallback", ResultMapFactory.createErrorMap(nvwaError.errorCode, nvwaError.errorMessage));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The other five subscriptions share one shape. On data, the entity's toJson output goes
        // under data in a success map; on error, an error map goes to the same Flutter method
        // name. Dart therefore receives both outcomes through a single callback.
        LiveSdkManager.getInstance().getLinkMicSdkService().registerReceiveJoinAnchorAgreeEvent(new LinkMicDataListener<NWReceiveJoinAnchorAgreeMessageEntityForFlutter>() {
            @Override
            public void onNewData(NWReceiveJoinAnchorAgreeMessageEntityForFlutter entity) {
                try {
                    Map<String, Object> map = ResultMapFactory.createSuccessMap();
                    // Because toJson runs inside the try, a failure while serialising is only
                    // printed, and Flutter receives nothing for that event.
                    map.put("data", entity.toJson());
                    LiveSdkDelegate.getInstance().invokeFlutterMethod("registerAnchorAcceptMessageCallback", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NvwaError nvwaError) {
                try {
                    LiveSdkDelegate.getInstance().invokeFlutterMethod("registerAnchorAcceptMessageCallback", ResultMapFactory.createErrorMap(nvwaError.errorCode, nvwaError.errorMessage));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Mirrors the agree subscription for the reject message, forwarding to
        // registerAnchorRejectMessageCallback with the same data and error shapes.
        LiveSdkManager.getInstance().getLinkMicSdkService().registerReceiveJoinAnchorRejectEvent(new LinkMicDataListener<NWReceiveJoinAnchorRejectMessageEntityForFlutter>() {
            @Override
            public void onNewData(NWReceiveJoinAnchorRejectMessageEntityForFlutter entity) {
                try {
                    Map<String, Object> map = ResultMapFactory.createSuccessMap();
                    map.put("data", entity.toJson());
                    LiveSdkDelegate.getInstance().invokeFlutterMethod("registerAnchorRejectMessageCallback", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NvwaError nvwaError) {
                try {
                    LiveSdkDelegate.getInstance().invokeFlutterMethod("registerAnchorRejectMessageCallback", ResultMapFactory.createErrorMap(nvwaError.errorCode, nvwaError.errorMessage));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // NWReceiveJoinAnchor messages go to registerJoinAnchorMessageCallback, using the same
        // data and error shapes as the two subscriptions above.
        LiveSdkManager.getInstance().getLinkMicSdkService().registerReceiveJoinAnchorEvent(new LinkMicDataListener<NWReceiveJoinAnchorMessageEntityForFlutter>() {
            @Override
            public void onNewData(NWReceiveJoinAnchorMessageEntityForFlutter entity) {
                try {
                    Map<String, Object> map = ResultMapFactory.createSuccessMap();
                    map.put("data", entity.toJson());
                    LiveSdkDelegate.getInstance().invokeFlutterMethod("registerJoinAnchorMessageCallback", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NvwaError nvwaError) {
                try {
                    LiveSdkDelegate.getInstance().invokeFlutterMethod("registerJoinAnchorMessageCallback", ResultMapFactory.createErrorMap(nvwaError.errorCode, nvwaError.errorMessage));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // NWReceiveAudienceAgree messages go to registerAudienceAcceptMessageCallback; the Flutter
        // name says Accept where the SDK event says Agree.
        LiveSdkManager.getInstance().getLinkMicSdkService().registerReceiveAudienceAgreeEvent(new LinkMicDataListener<NWReceiveAudienceAgreeMessageEntityForFlutter>() {
            @Override
            public void onNewData(NWReceiveAudienceAgreeMessageEntityForFlutter entity) {
                try {
                    Map<String, Object> map = ResultMapFactory.createSuccessMap();
                    map.put("data", entity.toJson());
                    LiveSdkDelegate.getInstance().invokeFlutterMethod("registerAudienceAcceptMessageCallback", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NvwaError nvwaError) {
                try {
                    LiveSdkDelegate.getInstance().invokeFlutterMethod("registerAudienceAcceptMessageCallback", ResultMapFactory.createErrorMap(nvwaError.errorCode, nvwaError.errorMessage));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // NWReceiveAudienceReject messages go to registerAudienceRejectMessageCallback in the same
        // shape as the others.
        LiveSdkManager.getInstance().getLinkMicSdkService().registerReceiveAudienceRejectEvent(new LinkMicDataListener<NWReceiveAudienceRejectMessageEntityForFlutter>() {
            @Override
            public void onNewData(NWReceiveAudienceRejectMessageEntityForFlutter entity) {
                try {
                    Map<String, Object> map = ResultMapFactory.createSuccessMap();
                    map.put("data", entity.toJson());
                    LiveSdkDelegate.getInstance().invokeFlutterMethod("registerAudienceRejectMessageCallback", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NvwaError nvwaError) {
                try {
                    LiveSdkDelegate.getInstance().invokeFlutterMethod("registerAudienceRejectMessageCallback", ResultMapFactory.createErrorMap(nvwaError.errorCode, nvwaError.errorMessage));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Releases only the renderer. This method leaves the channel handlers and the SDK listeners
     * set up at construction in place, and the field keeps its reference after release.
     */
    public void dispose() {
        MicSlotManager micSlotManager = this.renderer;
        if (micSlotManager != null) {
            micSlotManager.release();
        }
    }
}
