/*
 * Keeps one stream model per seat of a multi-seat link-mic session, keyed by seat index, and uses
 * them to push the local stream on one seat and pull remote streams on the others. applySeatState
 * installs the seat map, the push listener and the mode. handleMicSeats, the path for every seat
 * update, then compares incoming stream info with each seat's slotState to clear, start or switch
 * pulls, skipping the user's own seat and pushingSlot. Listeners keyed by Class receive data and
 * errors. resetForStream must run before seat updates, because the own-seat check compares against
 * the selfUserId it loads.
 */
package com.obronix.common.linkmic.manager;

import android.view.View;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.linkmic.LinkMicCallback;
import com.obronix.common.linkmic.action.output.LinkMicResultBase;
import com.obronix.common.linkmic.api.listener.LinkMicPushStreamListener;
import com.obronix.common.linkmic.callback.LinkMicDataListener;
import com.obronix.common.linkmic.callback.StreamAcceptor;
import com.obronix.common.linkmic.request.LinkMicRequestHolder;
import com.obronix.common.linkmic.store.state.model.LinkMicStreamModel;
import com.obronix.common.streamcomponent.api.entity.StreamEventListener;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;
import com.obronix.common.streamcomponent.api.view.stream.PushStreamFrameView;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;

public class LinkMicManager implements Cloneable {

    /**
     * 当前的推流mic
     */
    private int pushingSlot = -1;


    /**
     * 1 when the query result is enabled, otherwise 0; in mode 1 applySeatState takes seat 0 as
     * the pushing seat without calling startPush.
     */
    public int micMode;

    /**
     * Taken from seatModels.size() and used as the loop bound in handleMicSeats and
     * resetSeatStreams, so seats are expected at keys 0 to seatCount-1.
     */
    public int seatCount;

    public String streamId;
    private long selfUserId;
    private int pushMode;


    private LinkMicPushStreamListener pushStreamListener;

    /**
     * One listener per Class key; putListener with an existing key replaces the earlier listener.
     */
    private HashMap<Class, LinkMicDataListener> listeners;

    /**
     * 麦位数据
     */
    private Map<Integer, LinkMicStreamModel> seatModels;
    private StreamAcceptor config;

    /**
     * Held apart from the seat models so a listener registered before a seat is filled can be
     * attached when handleMicSeats starts pulling there; reset does not clear it.
     */
    private HashMap<Integer, StreamEventListener> fetchStreamListeners;

    /**
     * Instances must come from here, because the three maps are allocated only here and the other
     * methods use them without null checks.
     */
    public static LinkMicManager create() {
        LinkMicManager manager = new LinkMicManager();
        manager.listeners = new HashMap<>();
        manager.seatModels = new HashMap<Integer, LinkMicStreamModel>();
        manager.fetchStreamListeners = new HashMap<>();
        return manager;
    }

    public void putListener(Class id, LinkMicDataListener listener) {
        if (id == null || listener == null) {
            return;
        }
        listeners.put(id, listener);
    }

    public void removeListener(Class id) {
        if (id == null) {
            return;
        }
        listeners.remove(id);
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the listener, seat and fetch-listener
     * maps with the original.
     */
    @Override
    public LinkMicManager clone() {
        LinkMicManager clone = null;
        try {
            clone = (LinkMicManager) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    /**
     * Looks the listener up by its exact Class key; with no listener registered the model is
     * dropped without notice.
     */
    public <M> void dispatchData(Class id, M model) {
        BaseDataListener listener = listeners.get(id);
        if (listener != null) {
            listener.onNewData(model);
        }
    }

    public void onSeatsChanged(HashMap<Integer, StreamInfosEntity> data) {
        handleMicSeats(data);
    }

    public void dispatchError(Class id, NvwaError error) {
        BaseDataListener listener = listeners.get(id);
        if (listener != null) {
            listener.onError(error);
        }
    }


    public PushStreamFrameView getCurrentPushView() {
        if (pushingSlot < 0) return null;
        LinkMicStreamModel pushModel = seatModels.get(pushingSlot);
        if (pushModel == null) return null;
        return pushModel.pushStreamView;
    }

    /**
     * Stops at the first missing index, so with seatCount 4 and no model at key 1, seats 2 and 3
     * are not cleared.
     */
    public void resetSeatStreams() {
        for (int i = 0; i < seatCount; i++) {
            LinkMicStreamModel model = seatModels.get(i);
            if (model == null) break;
            model.clearSlot(config);
        }
    }

    /**
     * resetSeatStreams has to run before seatCount is zeroed and seatModels cleared, or its loop
     * would find nothing to clear.
     */
    public void reset() {
        streamId = "";
        selfUserId = 0L;

        //关闭所有拉流地址
        resetSeatStreams();

        micMode = 0;
        seatCount = 0;
        pushingSlot = -1;
        //清除所有缓存的麦位数据
        seatModels.clear();
        //清楚listener
        LinkMicDataListener mListener = listeners.get(LinkMicRequestHolder.ListenerKeyRequest.class);
        listeners.clear();
        listeners.put(LinkMicRequestHolder.ListenerKeyRequest.class, mListener);

    }

    /**
     * pushingSlot goes back to -1, so no seat is skipped as the local push until startPush or
     * applySeatState sets one.
     */
    public void resetForStream(String streamId) {
        this.streamId = streamId;
        this.selfUserId = LiveCommonStorage.getUserId();
        this.pushingSlot = -1;
    }

    /**
     * 初始化麦位数据
     */
    public void applySeatState(LinkMicCallback linkMicCallback, LinkMicResultBase.QueryResult.QueryDataResult data) {
        micMode = data.enabled ? 1 : 0;
        this.seatModels = data.streamModels;
        this.pushStreamListener = data.listener;
        // The new map from data replaces seatModels, and seatCount follows its size.
        seatCount = this.seatModels.size();
        if (micMode == 1) {
            pushingSlot = 0;
            HashMap<Integer, StreamInfosEntity> initialMicSeats = data.streamInfos;
            if (initialMicSeats != null && initialMicSeats.size() > 0) {
                handleMicSeats(initialMicSeats);
            }
        } else {
            StreamInfosEntity self = data.streamInfo;
            if (self != null) {
                // Other seats are applied only after the push Observable emits true; if it emits
                // false, the initial seat info from this query is not handled.
                startPush(self.slotId, self.streamAddr, self).subscribe(pushsuccess -> {
                    if (pushsuccess) {
                        HashMap<Integer, StreamInfosEntity> initialMicSeats = data.streamInfos;
                        if (initialMicSeats != null && initialMicSeats.size() > 0) {
                            handleMicSeats(initialMicSeats);
                        }
                    }
                });
            } else {
                HashMap<Integer, StreamInfosEntity> initialMicSeats = data.streamInfos;
                if (initialMicSeats != null && initialMicSeats.size() > 0) {
                    handleMicSeats(initialMicSeats);
                }
            }
        }
    }

    public void stopPushing() {
        // The seat is released before clearSlot runs; a model must exist at pushingSlot.
        if (pushingSlot == -1) return;
        LinkMicStreamModel pushingModel = seatModels.get(pushingSlot);
        pushingSlot = -1;
        pushingModel.clearSlot(config);
    }

    /**
     * Example: seatCount 3, pushingSlot 1, map {0: another user's stream}. Seat 0 starts pulling
     * if empty or switches URL, seat 1 is skipped, seat 2 is cleared unless its slotState is 0.
     * Keys at or above seatCount are ignored, and every index below it needs a model.
     */
    public void handleMicSeats(HashMap<Integer, StreamInfosEntity> mciclist) {
        if (mciclist == null) {
            return;
        }
        IKLog.i("LinkMicManager", "=======麦位信息变更 开始=======");
        IKLog.i("LinkMicManager", "micSeatsChange(size=" + mciclist.size() + ")");
        for (int i = 0; i < seatCount; i++) {
            StreamInfosEntity streamInfo = mciclist.get(i);
            if (streamInfo != null && selfUserId == streamInfo.uid) {
                IKLog.i("LinkMicManager", "麦位 序号 slot=" + i + "，该麦位是自己，跳过~");
            } else {
                // The seat held by the local push is skipped even when the incoming info is null
                // or names another uid.
                if (pushingSlot == i) {
                    IKLog.i("LinkMicManager", "麦位 序号 slot=" + i + "，该麦位是自己，跳过~");
                } else {
                    if (streamInfo == null) {
                        IKLog.i("LinkMicManager", "===下麦流程开始===");
                        LinkMicStreamModel model = seatModels.get(i);
                        if (model.slotState == 0) {
                            IKLog.i("LinkMicManager", "麦位 序号 slot=" + i + "，麦位没有人，不操作");
                        } else {
                            model.clearSlot(config);
                            IKLog.i("LinkMicManager", "麦位 序号 slot=" + i + "，移除麦位");
                            IKLog.i("LinkMicManager", "===下麦流程结束===");
                        }
                    } else {
                        IKLog.i("LinkMicManager", "===拉流开始===");
                        //有人，进来了,或者数据流是变化
                        LinkMicStreamModel model = seatModels.get(i);
                        // A slotState of 0 means the seat was empty, so any listener from
                        // registerFetchListener is attached and pulling starts. Otherwise the seat takes
                        // the new stream info and only its URL is switched.
                        if (model.slotState == 0) {
                            //有人才开始走拉流
                            model.streamEventListener = fetchStreamListeners.get(i);
                            IKLog.i("LinkMicManager", "麦位 序号 slot=" + i + "，设置拉流监听:" + model.streamEventListener);
                            model.streamInfos = streamInfo;
                            model.startFetchStream(pushingSlot, pushMode, config);
                            IKLog.i("LinkMicManager", "麦位 序号 slot=" + i + "，开始拉流");
                        } else {
                            IKLog.i("LinkMicManager", "麦位 序号 slot=" + i + "，麦位有人，切换拉流地址开始---");
                            model.streamInfos = streamInfo;
                            model.switchStreamUrl(pushingSlot, i, config);
                        }
                        IKLog.i("LinkMicManager", "===拉流结束===");
                    }
                }
            }
        }
        IKLog.i("LinkMicManager", "=======麦位信息变更 结束=======");
    }


    /**
     * 开始推流
     */
    public Observable<Boolean> startPush(int slot, String ip, StreamInfosEntity streamInfosEntity) {
        // Returns Observable.just(false) and changes no state when the seat has no model or its slotState is
        // already 1. Otherwise the seat is marked taken and pushingSlot is set before the push
        // starts, so handleMicSeats skips this slot in the meantime.
        IKLog.i("LinkMicManager", "=======推流 开始创建=======");

        // A seat with no model gives false here, while handleMicSeats and stopPushing would fail
        // on it.
        LinkMicStreamModel streamModel = seatModels.get(slot);

        if (streamModel == null) {
            IKLog.i("LinkMicManager", "麦位 序号 slot=" + slot + "，流信息为空 id = " + streamId);
            return Observable.just(false);
        } else if (streamModel.slotState == 1) {
            IKLog.i("LinkMicManager", "麦位 序号 slot=" + slot + "，麦位有人，无法推流 id = " + streamId);
            return Observable.just(false);
        }

        IKLog.i("LinkMicManager", "=======推流 创建中=======");
        streamModel.slotState = 1;
        pushingSlot = slot;
        // The listener learns the new seat before the model starts pushing.
        if (pushStreamListener != null) {
            pushStreamListener.onPushSlotChange(pushingSlot);
        }
        return streamModel.startPushStream(selfUserId, ip, pushingSlot, pushMode, pushStreamListener, config,streamInfosEntity);
    }

    //更新数据
    public void updateSeat(StreamInfosEntity data) {
        // Unlike handleMicSeats, this neither skips the pushing seat or the own uid nor attaches a
        // listener from fetchStreamListeners; a slotId with no model is ignored.
        LinkMicStreamModel mmodel = seatModels.get(data.slotId);
        if (mmodel == null) return;
        mmodel.streamInfos = data;
        if (mmodel.slotState == 0) {
             mmodel.startFetchStream(pushingSlot,pushMode, config);
        } else {
             mmodel.switchStreamUrl(pushingSlot,data.slotId, config);
        }
    }

    /**
     * 注册拉流后的回调事件
     */
    public void registerFetchListener(int slot, StreamEventListener streamEventListener) {
        // A null listener leaves any earlier one in place; the listener is stored even when no
        // model exists yet, so handleMicSeats can attach it when the seat fills.
        if (streamEventListener == null) return;
        fetchStreamListeners.put(slot, streamEventListener);
        LinkMicStreamModel streamModel = seatModels.get(slot);
        if (streamModel == null) return;
        IKLog.i("LinkMicManager", "LinkMicViewState---registerFetchStreamViewEvent");
        streamModel.streamEventListener= streamEventListener;
        streamModel.registerFetchStreamEvent();
    }

    /**
     * With no current push view the URL is not switched and the callback is not called.
     */
    public void switchPushUrl(String push, Action1<Boolean> b) {
        if (getCurrentPushView() != null)
            getCurrentPushView().switchPushStreamUrl(push, b);
    }

    public void setConfig(StreamAcceptor config) {
        this.config = config;
    }

    /**
     * Reads from the pull view first, then the push view, then a PushStreamFrameView that is the
     * container's first child; any other case gives 0.
     */
    public int getVoicePower2(int uiSlot) {
        if (seatModels != null) {
            LinkMicStreamModel model = seatModels.get(uiSlot);
            if (model != null) {
                if (model.fetchStreamView != null) {
                    return model.fetchStreamView.getVoicePower();
                } else if (model.pushStreamView != null) {
                    return model.pushStreamView.getVoicePower();
                } else if (model.container != null && model.container.getChildCount()> 0){
                    View view = model.container.getChildAt(0);
                    if (view instanceof PushStreamFrameView) {
                        return ((PushStreamFrameView) view).getVoicePower();
                    }
                }
            }
        }
        return 0;
    }
}
