/*
 * Listens on the room connection for two message types and moves streams to new addresses. A
 * pull-address notice refetches stream infos and hands them to link-mic or to the fetch view or
 * helper; a push-address notice asks the network for a new push URL, and PushUrlCallback with its
 * switch callbacks then calls back into reportSwitchPushUrlSuccess. register must run before any
 * message can arrive; unregister or room destroy clears the pending push subscriptions. The mode
 * flags, fixed at construction, pick the target of each switch.
 */
package com.obronix.common.livesdkcomponent.listener;

import android.text.TextUtils;

import com.wellara.core.framework.CoreFramework;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.linkmic.api.LinkMicSdkService;
import com.obronix.common.livesdkcomponent.api.LiveSdkService;
import com.obronix.common.livesdkcomponent.live.StreamLiveDefaultNetworkImpl;
import com.obronix.common.livesdkcomponent.roominfo.StreamInfoFetcher;
import com.obronix.common.network.api.NvwaHttpResponse;
import com.obronix.common.roomcomponent.api.LiveRoomMsgListener;
import com.obronix.common.roomcomponent.api.MsgItemResEntity;
import com.obronix.common.roomcomponent.api.RoomService;
import com.obronix.common.streamcomponent.api.FetchStreamHelperForFlutter;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;
import com.obronix.common.streamcomponent.api.view.stream.FetchStreamFrameView;

import java.util.HashMap;

/**
 * 房间消息
 */
public class InternalLiveRoomMsgListener implements LiveRoomMsgListener {
    /**
     * Guards register so the listener is added to RoomService at most once until unregister or
     * room destroy resets it.
     */
    private boolean registered;
    /**
     * Holds the push-URL request and success-report subscriptions so clear can drop them; the
     * pull-address subscription in onSwitchFetchUrlMessage is not added here.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    private StreamLiveDefaultNetworkImpl streamLiveNetwork;
    /**
     * Package-visible so PushUrlCallback can read both flags; linkMicMode routes switches to
     * LinkMicSdkService, and audienceMode keeps push switches off the link-mic path.
     */
    boolean linkMicMode;
    boolean audienceMode;


    public InternalLiveRoomMsgListener(boolean isLinkMicMode, boolean isAudienceMode){
        linkMicMode = isLinkMicMode;
        audienceMode = isAudienceMode;
    }

    @Override
    public void onHandleMessage(String topic, MsgItemResEntity message) {
        // Any other message type is ignored, and a null type matches neither branch.
        if ("live.c.fnsa".equals(message.type)) {
            onSwitchFetchUrlMessage();
        } else if ("live.c.afnpa".equals(message.type)) {
            onSwitchPushUrlMessage();
        }
    }
    private void onSwitchFetchUrlMessage() {
        IKLog.i("InternalLiveRoomMsgListener", "收到切换拉流地址的通知", new Object[0]);
        StreamInfoFetcher.fetchStreamInfos()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<HashMap<Integer, StreamInfosEntity>>() {
            @Override
            public void call(HashMap<Integer, StreamInfosEntity> entityHashMap) {
                // A null or empty map, from missing ids or a room with no stream infos, leaves the
                // current address unchanged.
                if (entityHashMap != null && entityHashMap.size() > 0) {
                    IKLog.i("InternalLiveRoomMsgListener", "获取新拉流地址成功", new Object[0]);
                    // Link-mic receives the whole slot-keyed map; the single-stream path uses only
                    // slot 0, preferring the frame view over the Flutter helper.
                    if(linkMicMode){
                        CoreFramework.getInstance().getService(LinkMicSdkService.class).switchFetchUrl(entityHashMap);
                    }else {
                        FetchStreamFrameView fetchStreamFrameView = CoreFramework.getInstance().getService(LiveSdkService.class).getFetchStreamFrameView();
                        FetchStreamHelperForFlutter fetchHelper = CoreFramework.getInstance().getService(LiveSdkService.class).getFetchStreamHelperForFlutter();
                        // Example: the map {0: A, 1: B} switches the view to A's streamAddr, while
                        // a map lacking key 0 switches nothing.
                        if(fetchStreamFrameView!=null&&entityHashMap.get(0)!=null){
                            fetchStreamFrameView.switchUrl(entityHashMap.get(0).streamAddr);
                        } else if (fetchHelper != null && entityHashMap.get(0) != null) {
                            fetchHelper.switchUrl(entityHashMap.get(0).streamAddr);
                        }
                    }
                }

            }
        });
    }


    private void onSwitchPushUrlMessage() {
        IKLog.i("InternalLiveRoomMsgListener", "收到切换推流地址的通知", new Object[0]);
        // Without a live id there is no push to move, so the notice is dropped before any network
        // object is made.
        final String liveId = LiveCommonStorage.getLiveId();
        if (TextUtils.isEmpty(liveId)) {
            return;
        }
        // Created lazily on the first push notice and reused afterwards;
        // reportSwitchPushUrlSuccess depends on it having been set here.
        if (null == streamLiveNetwork) {
            streamLiveNetwork = new StreamLiveDefaultNetworkImpl();
        }
        IKLog.i("InternalLiveRoomMsgListener", "开始切换推流地址", new Object[0]);

        // PushUrlCallback receives this listener and the liveId read above, so the later success
        // report names the live that was switched.
        subscriptions.add(streamLiveNetwork.getNewPushUrl(liveId).subscribe(new PushUrlCallback(this,liveId)));
    }


    /**
     * Called by the switch callbacks after a new push address is applied; it does nothing if
     * streamLiveNetwork was never created, and its outcome is only logged.
     */
    void reportSwitchPushUrlSuccess(String liveId, String newPubAddr, String addrkey) {
        if (null != streamLiveNetwork) {
            IKLog.i("InternalLiveRoomMsgListener", "切换推流地址成功事件开始上报", new Object[0]);
            subscriptions.add(streamLiveNetwork.reportSwitchPushUrlSuccess(liveId, newPubAddr, addrkey).subscribe(new rx.functions.Action1<NvwaHttpResponse<BaseDataEntity>>() {
                @Override
                public void call(NvwaHttpResponse<BaseDataEntity> baseDataEntityNvwaHttpResponse) {
                    IKLog.i("InternalLiveRoomMsgListener", "切换推流地址成功事件上报成功", new Object[0]);
                }
            }, new rx.functions.Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    IKLog.i("InternalLiveRoomMsgListener", "切换推流地址成功事件上报失败", new Object[0]);
                }
            }));
        }
    }


    @Override
    public void onHandleRoomDestroy(String s) {
        // The room is gone, so pending push requests are dropped and register may add the listener
        // again; unlike unregister, it does not remove itself from RoomService.
        registered = false;
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }

    /**
     * Removes the listener from RoomService as well as clearing pending requests, so a later
     * register adds it anew.
     */
    public void unregister() {
        registered = false;
        CoreFramework.getInstance().getService(RoomService.class).unRegisterRoomConnection(this);
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }

    /**
     * Repeated calls are ignored while registered, so this method never adds the listener to
     * RoomService twice.
     */
    public void register() {
        if (registered) {
            return;
        }
        CoreFramework.getInstance().getService(RoomService.class).registerRoomConnection(this);
        registered = true;
    }
}
