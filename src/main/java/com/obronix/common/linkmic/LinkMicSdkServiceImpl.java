/*
 * Adapts the link-mic service interface onto LinkMicManager. Each call either forwards straight to
 * the manager or builds a LinkMicRequestHolder subtype, fills it in and hands it to the manager's
 * request handler. Room binding builds a PushStreamRequest with slot views, push and pull stream
 * infos, the anchor flag and an optional listener. It then stores the room id on the manager,
 * sends the request and logs the stream infos. The other request and event-registration calls
 * resolve a response type from the listener's class and send it with the listener, so results
 * arrive through that listener rather than through return values.
 */
package com.obronix.common.linkmic;

import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.quavatro.ikpush.utils.CollectionUtils;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.linkmic.api.LinkMicSdkService;
import com.obronix.common.linkmic.api.listener.LinkMicPushStreamListener;
import com.obronix.common.linkmic.callback.LinkMicDataListener;
import com.obronix.common.linkmic.callback.StreamAcceptor;
import com.obronix.common.linkmic.entity.NWAgreeInviteJoinAnchorEntity;
import com.obronix.common.linkmic.entity.NWAgreeInviteJoinAnchorRequest;
import com.obronix.common.linkmic.entity.NWAnchorSeatMessageEntity;
import com.obronix.common.linkmic.entity.NWReceiveAudienceAgreeMessageEntity;
import com.obronix.common.linkmic.entity.NWReceiveAudienceRejectMessageEntity;
import com.obronix.common.linkmic.entity.NWReceiveJoinAnchorAgreeMessageEntity;
import com.obronix.common.linkmic.entity.NWReceiveJoinAnchorInviteMessageEntity;
import com.obronix.common.linkmic.entity.NWReceiveJoinAnchorRejectMessageEntity;
import com.obronix.common.linkmic.entity.NWReceiveKickOutJoinAnchorMessageEntity;
import com.obronix.common.linkmic.entity.NWRejectInviteJoinAnchorEntity;
import com.obronix.common.linkmic.entity.NWRejectInviteJoinAnchorRequest;
import com.obronix.common.linkmic.entity.anchor.NWAgreeRequestJoinAnchorEntity;
import com.obronix.common.linkmic.entity.anchor.NWAgreeRequestJoinAnchorRequest;
import com.obronix.common.linkmic.entity.anchor.NWFetchJoinAnchorListEntity;
import com.obronix.common.linkmic.entity.anchor.NWFetchJoinAnchorListRequest;
import com.obronix.common.linkmic.entity.anchor.NWInviteJoinAnchorEntity;
import com.obronix.common.linkmic.entity.anchor.NWInviteJoinAnchorRequest;
import com.obronix.common.linkmic.entity.anchor.NWJoinAnchorEntity;
import com.obronix.common.linkmic.entity.anchor.NWJoinAnchorRequest;
import com.obronix.common.linkmic.entity.anchor.NWKickOutJoinAnchorEntity;
import com.obronix.common.linkmic.entity.anchor.NWKickOutJoinAnchorRequest;
import com.obronix.common.linkmic.entity.anchor.NWQueryApplyListEntity;
import com.obronix.common.linkmic.entity.anchor.NWQueryApplyListRequest;
import com.obronix.common.linkmic.entity.anchor.NWQuitJoinAnchorEntity;
import com.obronix.common.linkmic.entity.anchor.NWQuitJoinAnchorRequest;
import com.obronix.common.linkmic.entity.anchor.NWReceiveJoinAnchorMessageEntity;
import com.obronix.common.linkmic.entity.anchor.NWRejectRequestJoinAnchorEntity;
import com.obronix.common.linkmic.entity.anchor.NWRejectRequestJoinAnchorRequest;
import com.obronix.common.linkmic.entity.audience.NWRequestJoinAnchorEntity;
import com.obronix.common.linkmic.entity.audience.NWRequestJoinAnchorRequest;
import com.obronix.common.linkmic.request.LinkMicRequestHolder;
import com.obronix.common.linkmic.utils.LinkMicTypeUtils;
import com.obronix.common.streamcomponent.api.entity.StreamEventListener;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;
import com.obronix.common.streamcomponent.api.view.stream.PushStreamFrameView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields of its own: every method goes through LinkMicManager (its static init or
 * getInstance()), so all binding and registration state lives there rather than in this object.
 */
public class LinkMicSdkServiceImpl implements LinkMicSdkService {

    /**
     * 初始化sdk.
     */
    public LinkMicSdkServiceImpl() {
        // Runs on every construction with no guard in the shown code, so whether a second instance
        // re-initialises anything is up to LinkMicManager.init itself.
        LinkMicManager.init();
    }

    @Override
    public void bindRoom(String roomId, Map<Integer, ViewGroup> viewGroupMap,
                         StreamInfosEntity pushSlotInfo, List<StreamInfosEntity> pullSlotInfos,
                         boolean isAnchor) {
        // Anchor-flag variant with no push listener: the listener argument of bindRoomInternal is
        // passed as null.
        bindRoomInternal(roomId, viewGroupMap, pushSlotInfo, pullSlotInfos, isAnchor, null);
    }

    @Override
    public void bindRoom(String roomId, Map<Integer, ViewGroup> viewGroupMap,
                         StreamInfosEntity pushSlotInfo, StreamInfosEntity pullSlotInfo, boolean isAnchor) {
        // Arrays.asList wraps the single pull slot in a fixed-size one-element list; a null
        // pullSlotInfo becomes a list holding one null entry, which logStreamInfos skips.
        bindRoomInternal(roomId, viewGroupMap, pushSlotInfo, Arrays.asList(pullSlotInfo), isAnchor, null);
    }

    @Override
    public void bindRoom(String roomId, Map<Integer, ViewGroup> viewGroupMap,
                         StreamInfosEntity pushSlotInfo, List<StreamInfosEntity> pullSlotInfos,
                         LinkMicPushStreamListener listener) {
        // Listener variant always binds as a non-anchor by passing false for isAnchor.
        bindRoomInternal(roomId, viewGroupMap, pushSlotInfo, pullSlotInfos, false, listener);
    }

    @Override
    public void bindRoom(String roomId, Map<Integer, ViewGroup> viewGroupMap,
                         StreamInfosEntity pushSlotInfo, StreamInfosEntity pullSlotInfo) {
        // Goes through the listener overload with a null listener, so this path ends up as a
        // non-anchor bind with no listener.
        bindRoom(roomId, viewGroupMap, pushSlotInfo, Arrays.asList(pullSlotInfo), null);
    }

    /**
     * flutter调用的接口
     *
     */
    @Override
    public void bindRoomForFlutter(final String roomId, final List<Integer> slotIds,
                                   final StreamInfosEntity pushSlotInfo, List<StreamInfosEntity> pullSlotInfos,
                                   final LinkMicPushStreamListener listener) {
        // Defaults isAnchor to false for callers that don't pass it, then joins the full Flutter
        // overload.
        bindRoomForFlutter(roomId, slotIds, pushSlotInfo, pullSlotInfos, false, listener);
    }

    @Override
    public void bindRoomForFlutter(String roomId, List<Integer> slotIds,
                                   StreamInfosEntity pushSlotInfo, StreamInfosEntity pullSlotInfo,
                                   boolean isAnchor, LinkMicPushStreamListener listener) {
        // Single pull slot is wrapped the same way as in the second bindRoom overload, including
        // the one-null-entry case.
        bindRoomForFlutter(roomId, slotIds, pushSlotInfo,
                Arrays.asList(pullSlotInfo), isAnchor, listener);
    }

    @Override
    public void bindRoomForFlutter(String roomId, List<Integer> slotIds,
                                   StreamInfosEntity pushSlotInfo, List<StreamInfosEntity> pullSlotInfos,
                                   boolean isAnchor, LinkMicPushStreamListener listener) {
        // Builds the same kind of PushStreamRequest as bindRoomInternal, except that the caller
        // supplies slot ids instead of views.
        final LinkMicRequestHolder.PushStreamRequest pushRequest =
                new LinkMicRequestHolder.PushStreamRequest();
        pushRequest.isAnchor = isAnchor;
        // Each slot id is mapped to a null ViewGroup because no views are passed in. Duplicate ids
        // collapse into one key, e.g. [1, 2, 2] gives a map of two entries, and a null slotIds
        // list throws NullPointerException in the loop before anything is sent.
        Map<Integer, ViewGroup> viewGroupMap = new HashMap<>();
        for (Integer slotId : slotIds) {
            viewGroupMap.put(slotId, null);
        }
        pushRequest.viewGroupMap = viewGroupMap;
        pushRequest.pushSlotInfo = pushSlotInfo;
        pushRequest.pullSlotInfos = pullSlotInfos;
        pushRequest.listener =  listener;

        // Room id is stored on the manager before the request is dispatched, in the same order
        // bindRoomInternal uses.
        LinkMicManager.getInstance().setRoomId(roomId);

        // Sends the push/pull request; unlike bindRoomInternal, this path then also registers a
        // seat-change listener.
        LinkMicManager.getInstance().getRequestHandler().send(pushRequest);

        // 注册一个空的麦位变化监听
        registerReceiveAnchorSeatsChangeEvent(
                new LinkMicDataListener<NWAnchorSeatMessageEntity<JsonElement, JsonElement>>() {
                    // Both callbacks do nothing. The listener is an anonymous class, so its type
                    // argument NWAnchorSeatMessageEntity<JsonElement, JsonElement> is recorded on
                    // its class, where resolveParameterizedType looks for it.
                    @Override
                    public void onNewData(NWAnchorSeatMessageEntity<JsonElement, JsonElement> nwAnchorSeatMessageEntity) {

                    }

                    @Override
                    public void onError(NvwaError nvwaError) {

                    }
                });
        // Logging runs last, after the request and the seat registration have both been sent.
        logStreamInfos(pushRequest);
    }

    /**
     * Shared by all four bindRoom overloads. It passes the caller's ViewGroup map through by
     * reference and, unlike the Flutter path, registers no seat-change listener.
     */
    private void bindRoomInternal(String roomId, Map<Integer, ViewGroup> viewGroupMap,
                                  StreamInfosEntity pushSlotInfo, List<StreamInfosEntity> pullSlotInfos,
                                  boolean isAnchor, LinkMicPushStreamListener listener) {
        final LinkMicRequestHolder.PushStreamRequest pushRequest =
                new LinkMicRequestHolder.PushStreamRequest();
        pushRequest.isAnchor = isAnchor;
        pushRequest.viewGroupMap = viewGroupMap;
        pushRequest.pushSlotInfo = pushSlotInfo;
        pushRequest.pullSlotInfos = pullSlotInfos;
        pushRequest.listener =  listener;

        LinkMicManager.getInstance().setRoomId(roomId);

        // Dispatched with no separate callback argument; any push-stream outcome can only reach
        // the caller through pushRequest.listener.
        LinkMicManager.getInstance().getRequestHandler().send(pushRequest);
        logStreamInfos(pushRequest);
    }

    /**
     * 打印slot日志.
     *
     * @param pushRequest 视频推拉流请求.
     */
    private void logStreamInfos(LinkMicRequestHolder.PushStreamRequest pushRequest) {

        // A null push slot is simply not logged, so audience-only binds without a push stream
        // still succeed here.
        if (pushRequest.pushSlotInfo != null) {

            // The message is fully concatenated beforehand, so an empty Object array fills IKLog's
            // argument parameter.
            IKLog.i("LinkMicManager",
                    "push_info:" + describeStreamInfo(pushRequest.pushSlotInfo), new Object[0]);
        }

        // An empty pull list skips the loop; otherwise each non-null entry gets its own pull_info
        // line and null entries are passed over.
        if (!CollectionUtils.isEmpty(pushRequest.pullSlotInfos)) {
            for (StreamInfosEntity pullSlotInfo : pushRequest.pullSlotInfos) {
                if (pullSlotInfo != null) {
                    IKLog.i("LinkMicManager",
                            "pull_info:" + describeStreamInfo(pullSlotInfo), new Object[0]);
                }
            }
        }
    }

    /**
     * 获取流详细信息.
     *
     * @param streamInfo 流信息
     * @return 流信息string.
     */
    private String describeStreamInfo(StreamInfosEntity streamInfo) {
        // Builds the text by hand from five fields. For example, uid 7, slotId 2, status 1,
        // streamAddr "a" and streamLinkAddr "b" give StreamInfosEntity{uid=7, slotId=2, status=1,
        // streamAddr='a', streamLinkAddr='b'}. Both addresses are written to the log in full, and
        // a null field prints as null.
        return "StreamInfosEntity{uid=" + streamInfo.uid
                + ", slotId=" + streamInfo.slotId
                + ", status=" + streamInfo.status
                + ", streamAddr='" + streamInfo.streamAddr + '\''
                + ", streamLinkAddr='" + streamInfo.streamLinkAddr + '\''
                + '}';
    }

    @Override
    public <T extends NWAgreeInviteJoinAnchorEntity> void agreeInviteJoinAnchor(
            NWAgreeInviteJoinAnchorRequest request,
            LinkMicDataListener<T> listener) {
        // Wraps the caller's request in an InfoRequest. responseType is resolved from the
        // listener's runtime class against LinkMicDataListener, so a null listener throws
        // NullPointerException here before anything is sent. The same precondition holds for every
        // listener-taking method below.
        LinkMicRequestHolder infoRequest = new LinkMicRequestHolder.InfoRequest();
        infoRequest.request = request;
        infoRequest.responseType =
                LinkMicTypeUtils.resolveParameterizedType(listener.getClass(),
                        LinkMicDataListener.class);
        // The listener travels with the holder; nothing is returned, so the caller learns the
        // outcome only through the listener.
        LinkMicManager.getInstance().getRequestHandler().send(infoRequest, listener);
    }

    @Override
    public <T extends NWAgreeRequestJoinAnchorEntity> void agreeRequestJoinAnchor(
            NWAgreeRequestJoinAnchorRequest request,
            LinkMicDataListener<T> listener) {
        // Same build-and-send pattern, using a ReconnectRequest holder for this call's request.
        LinkMicRequestHolder reconnectRequest =
                new LinkMicRequestHolder.ReconnectRequest();
        reconnectRequest.request = request;
        reconnectRequest.responseType = LinkMicTypeUtils.resolveParameterizedType(
                listener.getClass(), LinkMicDataListener.class);
        LinkMicManager.getInstance().getRequestHandler().send(reconnectRequest, listener);
    }

    @Override
    public void releaseAllSlotViews() {
        // Sends a WatchRequest with no payload and no listener, so no result comes back to this
        // caller.
        LinkMicRequestHolder.WatchRequest watchRequest = new LinkMicRequestHolder.WatchRequest();
        LinkMicManager.getInstance().getRequestHandler().send(watchRequest);
    }

    @Override
    public void restoreSlotview(StreamInfosEntity streamInfosEntity) {
        // Only streamInfo is set on the holder; the entity is passed by reference and no listener
        // is attached.
        LinkMicRequestHolder.StreamInfoRequest streamInfoRequest =
                new LinkMicRequestHolder.StreamInfoRequest();
        streamInfoRequest.streamInfo = streamInfosEntity;
        LinkMicManager.getInstance().getRequestHandler().send(streamInfoRequest);
    }

    @Override
    public void switchPushUrl(String pushUrl, rx.functions.Action1<Boolean> callBack) {
        // Bypasses the request handler and calls the manager directly, passing callBack through
        // unchanged.
        LinkMicManager.getInstance().switchPushUrl(pushUrl, callBack);
    }

    @Override
    public void switchFetchUrl(HashMap<Integer, StreamInfosEntity> infos) {
        // Passed straight to the manager as is; no request holder is built for fetch-URL
        // switching.
        LinkMicManager.getInstance().switchFetchUrl(infos);
    }

    @Override
    public void unBindRoom() {
        // Direct manager call with no request holder, unlike bindRoom, which goes through the
        // request handler.
        LinkMicManager.getInstance().unBindRoom();
    }

    @Override
    public int getVoicePower(int slotId) {
        // Returns whatever the manager reports for the slot; no range or existence check on slotId
        // happens here.
        return LinkMicManager.getInstance().getVoicePower(slotId);
    }

    @Override
    public void registerFetchStreamViewEvent(int slotId, StreamEventListener listener) {
        // Registration goes straight to the manager keyed by slotId instead of through the request
        // handler.
        LinkMicManager.getInstance().registerFetchStreamViewEvent(slotId, listener);
    }

    @Override
    public <U> void registerStreamViewChangeEventForFlutter(StreamAcceptor<U> listener) {
        // Flutter-named entry point that maps onto the manager's general
        // registerStreamViewChangeEvent.
        LinkMicManager.getInstance().registerStreamViewChangeEvent(listener);
    }

    @Override
    public <T extends NWInviteJoinAnchorEntity> void inviteJoinAnchor(
            NWInviteJoinAnchorRequest request,
            LinkMicDataListener<T> listener) {
        // Wraps the invite request in a SwitchRequest holder and resolves the response type from
        // the listener's class.
        LinkMicRequestHolder switchRequest =
                new LinkMicRequestHolder.SwitchRequest();
        switchRequest.request = request;
        switchRequest.responseType = LinkMicTypeUtils.resolveParameterizedType(
                listener.getClass(), LinkMicDataListener.class);
        LinkMicManager.getInstance().getRequestHandler().send(switchRequest, listener);
    }

    @Override
    public <T extends NWJoinAnchorEntity> void joinAnchor(NWJoinAnchorRequest request,
                                                          LinkMicDataListener<T> listener) {
        // Uses a LockSeatRequest holder for the join call, following the same pattern.
        LinkMicRequestHolder lockSeatRequest =
                new LinkMicRequestHolder.LockSeatRequest();
        lockSeatRequest.request = request;
        lockSeatRequest.responseType = LinkMicTypeUtils.resolveParameterizedType(
                listener.getClass(), LinkMicDataListener.class);
        LinkMicManager.getInstance().getRequestHandler().send(lockSeatRequest, listener);
    }

    @Override
    public <T extends NWFetchJoinAnchorListEntity> void fetchJoinAnchorList(
            NWFetchJoinAnchorListRequest request,
            LinkMicDataListener<T> listener) {
        LinkMicRequestHolder finishRequest =
                new LinkMicRequestHolder.FinishRequest();
        finishRequest.request = request;
        // Only this method and queryApplyList set requestCode to 1; every other holder built in
        // this class leaves requestCode untouched.
        finishRequest.requestCode = 1;
        finishRequest.responseType = LinkMicTypeUtils.resolveParameterizedType(
                listener.getClass(), LinkMicDataListener.class);
        LinkMicManager.getInstance().getRequestHandler().send(finishRequest, listener);
    }

    @Override
    public <T extends NWKickOutJoinAnchorEntity> void kickOutJoinAnchor(
            NWKickOutJoinAnchorRequest request,
            LinkMicDataListener<T> listener) {
        // Kick-out request is carried by a DisconnectRequest holder with the usual response-type
        // resolution.
        LinkMicRequestHolder disconnectRequest =
                new LinkMicRequestHolder.DisconnectRequest();
        disconnectRequest.request = request;
        disconnectRequest.responseType = LinkMicTypeUtils.resolveParameterizedType(
                listener.getClass(), LinkMicDataListener.class);
        LinkMicManager.getInstance().getRequestHandler().send(disconnectRequest, listener);
    }

    @Override
    public PushStreamFrameView getSelfPushStreamView() {
        // Direct manager lookup with no request holder.
        return LinkMicManager.getInstance().getSelfPushStreamView();
    }

    @Override
    public <T extends NWQueryApplyListEntity> void queryApplyList(NWQueryApplyListRequest request,
                                                          LinkMicDataListener<T> listener) {

        LinkMicRequestHolder pullRequest = new LinkMicRequestHolder.PullRequest();
        pullRequest.request = request;
        // Sets the same requestCode value of 1 as fetchJoinAnchorList, on a PullRequest holder.
        pullRequest.requestCode = 1;
        pullRequest.responseType = LinkMicTypeUtils.resolveParameterizedType(
                listener.getClass(), LinkMicDataListener.class);
        LinkMicManager.getInstance().getRequestHandler().send(pullRequest, listener);
    }

    @Override
    public <T extends NWQuitJoinAnchorEntity> void quitJoinAnchor(NWQuitJoinAnchorRequest request,
                                                                  LinkMicDataListener<T>  listener) {
        // Quit request is carried by a GiftRequest holder, following the same pattern.
        LinkMicRequestHolder giftRequest = new LinkMicRequestHolder.GiftRequest();
        giftRequest.request = request;
        giftRequest.responseType = LinkMicTypeUtils.resolveParameterizedType(
                listener.getClass(), LinkMicDataListener.class);
        LinkMicManager.getInstance().getRequestHandler().send(giftRequest, listener);
    }

    @Override
    public void unRegisterReceiveJoinAnchorInviteEvent() {
        // Takes no arguments and sends a bare KickSeatRequest, so no listener or payload goes with
        // it. The shown code passes no reference to the listener given to
        // registerReceiveJoinAnchorInviteEvent.
        LinkMicRequestHolder.KickSeatRequest kickSeatRequest = new LinkMicRequestHolder.KickSeatRequest();
        LinkMicManager.getInstance().getRequestHandler().send(kickSeatRequest);
    }

    @Override
    public <T extends NWReceiveAudienceAgreeMessageEntity> void registerReceiveAudienceAgreeEvent(
            LinkMicDataListener<T> messageListener) {
        // Event registrations carry no request payload, only responseType and the listener, here
        // on an ApplyRequest holder.
        LinkMicRequestHolder applyRequest = new LinkMicRequestHolder.ApplyRequest();
        applyRequest.responseType = LinkMicTypeUtils.resolveParameterizedType(
                messageListener.getClass(), LinkMicDataListener.class);
        LinkMicManager.getInstance().getRequestHandler().send(applyRequest, messageListener);
    }

    @Override
    public <T extends NWReceiveAudienceRejectMessageEntity> void
                registerReceiveAudienceRejectEvent(LinkMicDataListener<T> rejectListener) {
        // Reject-message registration uses an InviteRequest holder; like the other registrations
        // it needs a non-null listener for type resolution.
        LinkMicRequestHolder inviteRequest = new LinkMicRequestHolder.InviteRequest();
        inviteRequest.responseType = LinkMicTypeUtils.resolveParameterizedType(
                rejectListener.getClass(), LinkMicDataListener.class);
        LinkMicManager.getInstance().getRequestHandler().send(inviteRequest, rejectListener);
    }

    @Override
    public <T extends NWReceiveJoinAnchorAgreeMessageEntity> void
    registerReceiveJoinAnchorAgreeEvent(LinkMicDataListener<T> agreeListener) {
        // Agree-message registration is carried by an UnmuteSeatRequest holder.
        LinkMicRequestHolder unmuteSeatRequest = new LinkMicRequestHolder.UnmuteSeatRequest();
        unmuteSeatRequest.responseType = LinkMicTypeUtils.resolveParameterizedType(
                agreeListener.getClass(), LinkMicDataListener.class);
        LinkMicManager.getInstance().getRequestHandler().send(unmuteSeatRequest, agreeListener);
    }

    @Override
    public <T extends NWReceiveJoinAnchorInviteMessageEntity> void
                registerReceiveJoinAnchorInviteEvent(LinkMicDataListener<T> inviteListener) {
        // Invite-message registration uses a ListenerKeyRequest holder; its counterpart unregister
        // call sends a KickSeatRequest instead.
        LinkMicRequestHolder listenerKeyRequest = new LinkMicRequestHolder.ListenerKeyRequest();
        listenerKeyRequest.responseType = LinkMicTypeUtils.resolveParameterizedType(
                inviteListener.getClass(), LinkMicDataListener.class);
        LinkMicManager.getInstance().getRequestHandler().send(listenerKeyRequest, inviteListener);
    }

    @Override
    public <T extends NWReceiveJoinAnchorMessageEntity> void
                registerReceiveJoinAnchorEvent(LinkMicDataListener<T> messageListener) {
        // Join-message registration is sent as a HeartbeatRequest holder with no payload.
        LinkMicRequestHolder heartbeatRequest = new LinkMicRequestHolder.HeartbeatRequest();
        heartbeatRequest.responseType = LinkMicTypeUtils.resolveParameterizedType(
                messageListener.getClass(), LinkMicDataListener.class);
        LinkMicManager.getInstance().getRequestHandler().send(heartbeatRequest, messageListener);
    }

    @Override
    public <T extends NWReceiveJoinAnchorRejectMessageEntity> void
            registerReceiveJoinAnchorRejectEvent(LinkMicDataListener<T> rejectListener) {
        // Reject-message registration for join requests uses a MuteSeatRequest holder.
        LinkMicRequestHolder muteSeatRequest = new LinkMicRequestHolder.MuteSeatRequest();
        muteSeatRequest.responseType = LinkMicTypeUtils.resolveParameterizedType(
                rejectListener.getClass(), LinkMicDataListener.class);
        LinkMicManager.getInstance().getRequestHandler().send(muteSeatRequest, rejectListener);
    }

    @Override
    public <T extends NWReceiveKickOutJoinAnchorMessageEntity> void
            registerKickOutJoinAnchorMessageEvent(
            LinkMicDataListener<T> messageListener) {
        // Kick-out message registration is sent through an EnterSeatRequest holder.
        LinkMicRequestHolder enterSeatRequest = new LinkMicRequestHolder.EnterSeatRequest();
        enterSeatRequest.responseType = LinkMicTypeUtils.resolveParameterizedType(
                messageListener.getClass(), LinkMicDataListener.class);
        LinkMicManager.getInstance().getRequestHandler().send(enterSeatRequest, messageListener);
    }

    @Override
    public <T extends NWAnchorSeatMessageEntity> void registerReceiveAnchorSeatsChangeEvent(
            LinkMicDataListener<T> seatsChangeListener) {
        // Also called by bindRoomForFlutter with its no-op listener. Each call builds and sends a
        // fresh LeaveSeatRequest, so calling it again sends another registration.
        LinkMicRequestHolder leaveSeatRequest = new LinkMicRequestHolder.LeaveSeatRequest();
        leaveSeatRequest.responseType = LinkMicTypeUtils.resolveParameterizedType(
                seatsChangeListener.getClass(), LinkMicDataListener.class);
        LinkMicManager.getInstance().getRequestHandler().send(leaveSeatRequest, seatsChangeListener);
    }

    @Override
    public <T extends NWRejectInviteJoinAnchorEntity> void rejectInviteJoinAnchor(
            NWRejectInviteJoinAnchorRequest request,
            LinkMicDataListener<T> listener) {
        // Reject-invite request travels in an UnlockSeatRequest holder, with the response type
        // resolved from the listener.
        LinkMicRequestHolder unlockSeatRequest =
                new LinkMicRequestHolder.UnlockSeatRequest();
        unlockSeatRequest.request = request;
        unlockSeatRequest.responseType = LinkMicTypeUtils.resolveParameterizedType(
                listener.getClass(), LinkMicDataListener.class);
        LinkMicManager.getInstance().getRequestHandler().send(unlockSeatRequest, listener);
    }

    @Override
    public <T extends NWRejectRequestJoinAnchorEntity> void rejectRequestJoinAnchor(
            NWRejectRequestJoinAnchorRequest request,
            LinkMicDataListener<T> listener) {
        // Reject-request call wraps its request in a BanRequest holder, following the same
        // pattern.
        LinkMicRequestHolder banRequest =
                new LinkMicRequestHolder.BanRequest();
        banRequest.request = request;
        banRequest.responseType = LinkMicTypeUtils.resolveParameterizedType(
                listener.getClass(), LinkMicDataListener.class);
        LinkMicManager.getInstance().getRequestHandler().send(banRequest, listener);
    }

    @Override
    public <T extends NWRequestJoinAnchorEntity> void requestJoinAnchor(NWRequestJoinAnchorRequest
                                                                                request, LinkMicDataListener<T> listener) {
        // Audience-side join request is carried by a JoinRequest holder; like the others it needs
        // a non-null listener and returns nothing.
        LinkMicRequestHolder joinRequest =
                new LinkMicRequestHolder.JoinRequest();
        joinRequest.request = request;
        joinRequest.responseType = LinkMicTypeUtils.resolveParameterizedType(
                listener.getClass(), LinkMicDataListener.class);
        LinkMicManager.getInstance().getRequestHandler().send(joinRequest, listener);
    }
}
