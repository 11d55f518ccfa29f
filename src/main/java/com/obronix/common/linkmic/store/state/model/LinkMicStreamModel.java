/*
 * Holds the state of one link-mic slot and drives its stream views. startFetchStream and
 * switchStreamUrl choose between the CDN address and the link address in streamInfos,
 * startPushStream builds a push view, and clearSlot tears everything down. When a container
 * ViewGroup is present, views are created inside it. When it is null, each action is reported to a
 * StreamAcceptor with an action code: 1 fetch, 2 switch, 3 push, 4 clear. streamInfos must be set
 * before a fetch, and streamEventListener is registered on the new fetch view at the end of
 * startFetchStream, so assign it before that call.
 */
package com.obronix.common.linkmic.store.state.model;

import android.view.ViewGroup;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.linkmic.api.listener.LinkMicPushStreamListener;
import com.obronix.common.linkmic.callback.StreamAcceptor;
import com.obronix.common.linkmic.utils.LinkMicStreamViews;
import com.obronix.common.streamcomponent.api.entity.StreamEventListener;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;
import com.obronix.common.streamcomponent.api.view.stream.FetchStreamFrameView;
import com.obronix.common.streamcomponent.api.view.stream.PushStreamFrameView;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class LinkMicStreamModel {

    /**
     * Slot number passed to the acceptor by clearSlot and startFetchStream.
     */
    public Integer slotId;
    public int slotState;//当前麦位状态值: 0-空闲 1-拉流
    /**
     * switchStreamUrl compares a new address against this value and skips the switch when they
     * match.
     */
    public String streamAddress;//当前拉流地址

    public StreamEventListener streamEventListener;
    public LinkMicPushStreamListener pushStreamListener;

    /**
     * When null, no views are created and every action goes to the StreamAcceptor instead.
     */
    public ViewGroup container;
    public PushStreamFrameView pushStreamView;
    public FetchStreamFrameView fetchStreamView;
    /**
     * Stream addresses for this slot. clearSlot resets this to null, so it must be assigned again
     * before the next startFetchStream, which reads streamAddr from it directly.
     */
    public StreamInfosEntity streamInfos;

    public LinkMicStreamModel(Integer slotId, ViewGroup container) {
        this.slotId = slotId;
        this.container = container;
        LinkMicUrlState mUrlState = LinkMicUrlState.CDN_URL;
    }

    /**
     * 清空麦位--停止拉流
     *
     * @param acceptor 回调
     */
    public void clearSlot(StreamAcceptor acceptor) {
        IKLog.i("LinkMicManager", "麦位 序号 占位状态=" + slotState + " 清空麦位", new Object[0]);

        //重置占位状态
        slotState = 0;
        LinkMicUrlState mUrlState = LinkMicUrlState.CDN_URL;

        //释放推流view
        if (pushStreamView != null) {
            // Unregistering before onDestroy releases the listener that startPushStream gave the
            // push view.
            if (pushStreamListener != null) {
                pushStreamView.unRegistStreamEventListener(pushStreamListener);
            }
            pushStreamView.onDestroy();
            pushStreamView = null;
        }
        //释放拉流view
        if (fetchStreamView != null) {
            fetchStreamView.onDestroy();
            fetchStreamView = null;
        }

        streamEventListener = null;

        // With a container, removing its children is the whole UI cleanup and the acceptor is not
        // called. Only the view-less mode reports code 4, and it passes streamInfos before that
        // field is cleared below.
        if (container != null) {
            container.removeAllViews();
        } else if (acceptor != null) {
            //4: 清空麦位
            acceptor.accept("", slotId, 4, streamInfos);
        }

        streamInfos = null;
    }

    /**
     * 开始拉流
     *
     * @param mySlot     当前自己的麦位号, 为 -1 时使用 CDN 地址
     * @param acceptor   回调
     * @param streamType 流类型
     */
    public void startFetchStream(final int mySlot, int streamType, StreamAcceptor acceptor) {

        // The CDN address is the default. Any mySlot other than -1, for example 0 or 2, means this
        // user holds a slot, so streamLinkAddr is used instead.
        String url = streamInfos.streamAddr;

        LinkMicUrlState mUrlState = LinkMicUrlState.CDN_URL;


        if (mySlot != -1) {
            url = streamInfos.streamLinkAddr;

            mUrlState = LinkMicUrlState.LINK_ULR;
        }

        slotState = 1;//标记为拉流状态
        streamAddress = url;

        // With a container, the new view is added to it and kept in fetchStreamView. Without one,
        // the acceptor gets code 1 and fetchStreamView stays null, so registerFetchStreamEvent
        // below does nothing.
        if (container != null) {
            fetchStreamView = LinkMicStreamViews.createFetchStreamView(container, url, streamType);
        } else if (acceptor != null) {
            //1: 开始拉流
            acceptor.accept(url, slotId, 1, streamInfos);
        }

        registerFetchStreamEvent();
    }

    /**
     * 切换拉流地址--重新拉流
     *
     * @param mySlot     当前自己的麦位号, 为 -1 时使用 CDN 地址
     * @param streamType 麦位序号
     * @param acceptor   回调
     */
    public void switchStreamUrl(int mySlot, int streamType, StreamAcceptor acceptor) {

        // Returns early when there is no stream data, leaving slotState and streamAddress
        // unchanged.
        if (streamInfos == null) {
            IKLog.i("LinkMicManager", "更新拉流 流数据为空 mySlot：" + mySlot + "，slot:" + streamType, new Object[0]);
            return;
        }

        String url = streamInfos.streamAddr;

        LinkMicUrlState mUrlState = LinkMicUrlState.CDN_URL;

        if (mySlot != -1) {
            url = streamInfos.streamLinkAddr;

            mUrlState = LinkMicUrlState.LINK_ULR;
        }

        // The slot is marked as fetching before the same-address check, so even an unchanged URL
        // leaves slotState at 1.
        slotState = 1;//标记为拉流状态

        // Example: if mySlot moves from -1 to 2, the address goes from streamAddr to
        // streamLinkAddr, the URLs differ and the stream switches. If both addresses are equal,
        // nothing restarts.
        if (url.equals(streamAddress)) {
            IKLog.i("LinkMicManager", "麦位 序号 slot=" + streamType + "，拉流地址相同 不处理", new Object[0]);
            return;
        }

        streamAddress = url;

        // With a container, the existing fetch view switches URL in place, which relies on
        // startFetchStream having created it. Otherwise the acceptor gets code 2 with streamType
        // as its slot argument.
        if (container != null) {
            fetchStreamView.switchUrl(url);
        } else if (acceptor != null) {
            //2: 切换拉流地址
            acceptor.accept(url, streamType, 2, streamInfos);
        }

        IKLog.i("LinkMicManager", "麦位 序号 slot=" + streamType + "，切换拉流地址完成--url=" + url, new Object[0]);
    }

    /**
     * Stores the listener and, when non-null, the given streamInfos. With a container, the
     * returned Observable emits true once the push view has previewed, started pushing and
     * registered the listener, and it emits false on any error in that chain. Without a container,
     * it emits the acceptor's result for code 3, or false when there is no acceptor.
     */
    public Observable<Boolean> startPushStream(final long creatorId, final String pushAddress, final int mySlot, final int streamType, LinkMicPushStreamListener pushStreamListener, final StreamAcceptor acceptor, final StreamInfosEntity streamInfos) {
        this.pushStreamListener = pushStreamListener;
        if (streamInfos != null) {
            this.streamInfos = streamInfos;
        }

        if (container != null) {
            return LinkMicStreamViews.createPushStreamView(container, creatorId, pushAddress, mySlot, streamType).map(new Func1<PushStreamFrameView, Boolean>() {
                @Override
                public Boolean call(PushStreamFrameView pushStreamFrameView) {
                    // The view is stored only after both preview and push reported success, so
                    // clearSlot only destroys push views that fully started.
                    pushStreamView = pushStreamFrameView;
                    if (LinkMicStreamModel.this.pushStreamListener != null) {
                        pushStreamView.registStreamEventListener(LinkMicStreamModel.this.pushStreamListener);
                    }
                    IKLog.i("LinkMicManager", "=======推流 创建结束=======", new Object[0]);
                    return true;
                }
            }).onErrorReturn(new Func1<Throwable, Boolean>() {
                @Override
                public Boolean call(Throwable throwable) {
                    return false;
                }
            });
        } else {
            return Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    boolean rlt = false;
                    if (acceptor != null) {
                        //3: 开始推流
                        rlt = acceptor.accept(pushAddress, mySlot, 3, streamInfos);
                    }
                    subscriber.onNext(rlt);
                }
            });
        }
    }

    /**
     * 注册拉流事件
     */
    public void registerFetchStreamEvent() {
        // Nothing is registered when no fetch view exists, as in view-less mode.
        if (fetchStreamView != null) {
            IKLog.i("LinkMicManager", "LinkMicStreamModel_registerFetchStreamViewEvent：" + streamEventListener, new Object[0]);
            fetchStreamView.registStreamEventListener(streamEventListener);
        }
    }

    /**
     * Which address a fetch uses. CDN_URL stands for streamAddr and LINK_ULR for streamLinkAddr,
     * matching the choice made in startFetchStream and switchStreamUrl.
     */
    public enum LinkMicUrlState {
        /**
         * 当前拉流地址状态
         */
        CDN_URL,//CDN 地址
        LINK_ULR//连麦地址
    }

}
