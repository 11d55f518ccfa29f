package com.obronix.common.linkmic;

import android.text.TextUtils;

import com.obronix.common.linkmic.callback.LinkMicDataListener;
import com.obronix.common.linkmic.callback.StreamAcceptor;
import com.obronix.common.linkmic.request.LinkMicRequestHolder;
import com.obronix.common.linkmic.store.LinkMicStore;
import com.obronix.common.linkmic.utils.DefaultSchedulerProvider;
import com.obronix.common.streamcomponent.api.entity.StreamEventListener;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;
import com.obronix.common.streamcomponent.api.view.stream.PushStreamFrameView;
import com.quavatro.ingkee.logger.IKLog;

import java.util.HashMap;

import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * The link-mic SDK's one instance: it owns the store, keeps the state the store last produced, and
 * feeds the store the requests the service sends. The invite channel is listened to from init on;
 * the room's link-mic messages from setRoomId until unBindRoom.
 */
public class LinkMicManager implements LinkMicService, LinkMicCallback {

    private static volatile LinkMicManager instance;

    private final PublishSubject<LinkMicRequestHolder> requests = PublishSubject.create();
    private final RequestHandler requestHandler = new RequestHandler();
    private volatile com.obronix.common.linkmic.manager.LinkMicManager state;
    private volatile String roomId;

    /** Sends holders into the store; a listener is kept under the holder's class first. */
    public class RequestHandler {

        public void send(LinkMicRequestHolder holder) {
            requests.onNext(holder);
        }

        public void send(LinkMicRequestHolder holder, LinkMicDataListener listener) {
            state.putListener(holder.getClass(), listener);
            requests.onNext(holder);
        }
    }

    /** Builds the store once; later calls do nothing. */
    public static synchronized void init() {
        if (instance != null) {
            return;
        }
        LinkMicManager manager = new LinkMicManager();
        LinkMicStore store = new LinkMicStore(new DefaultSchedulerProvider(), manager, manager);
        // The state stream starts with the seed state, which onStateChanged keeps; it is
        // subscribed before any request goes in, as the store's request subject keeps none.
        store.getStates().subscribe(next -> { }, error -> IKLog.e("LinkMicManager", "store stopped: " + error));
        store.connect(manager.requests);
        instance = manager;
        manager.requestHandler.send(new LinkMicRequestHolder.OfflineRequest());
    }

    public static LinkMicManager getInstance() {
        return instance;
    }

    public RequestHandler getRequestHandler() {
        return requestHandler;
    }

    /** Binds the room's live id: the seats start over and its link-mic messages are listened to. */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
        state.resetForStream(roomId);
        requestHandler.send(new LinkMicRequestHolder.OnlineRequest());
    }

    /** Stops listening to the room's messages and clears the seats and the listeners. */
    public void unBindRoom() {
        requestHandler.send(new LinkMicRequestHolder.ReportRequest());
        state.reset();
    }

    public void switchPushUrl(String pushUrl, Action1<Boolean> callback) {
        state.switchPushUrl(pushUrl, callback);
    }

    public void switchFetchUrl(HashMap<Integer, StreamInfosEntity> infos) {
        state.onSeatsChanged(infos);
    }

    public int getVoicePower(int slotId) {
        return state.getVoicePower2(slotId);
    }

    public void registerFetchStreamViewEvent(int slotId, StreamEventListener listener) {
        state.registerFetchListener(slotId, listener);
    }

    public <U> void registerStreamViewChangeEvent(StreamAcceptor<U> acceptor) {
        state.setConfig(acceptor);
    }

    public PushStreamFrameView getSelfPushStreamView() {
        return state.getCurrentPushView();
    }

    @Override
    public void removeListener(Class requestClass) {
        state.removeListener(requestClass);
    }

    @Override
    public String resolveLiveId(String liveId) {
        return TextUtils.isEmpty(liveId) ? roomId : liveId;
    }

    @Override
    public void watch() {
        state.resetSeatStreams();
    }

    @Override
    public void updateSeat(StreamInfosEntity streamInfo) {
        state.updateSeat(streamInfo);
    }

    @Override
    public void onStateChanged(com.obronix.common.linkmic.manager.LinkMicManager state) {
        this.state = state;
    }
}
