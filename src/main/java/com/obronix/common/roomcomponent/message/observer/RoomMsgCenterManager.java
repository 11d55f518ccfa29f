/*
 * Singleton Observable that receives every message from the connection's message data center. It
 * keeps only the messages whose room matches the current roomId and delivers them to one
 * LiveRoomMsgObserver as pooled RoomMsg objects. It registers with the data center once, in its
 * constructor. joinRoom sets the room and attaches the observer; leaveRoom reports the destroy,
 * detaches the observer and clears the id. Listeners are added and removed through this class and
 * stay across rooms.
 */
package com.obronix.common.roomcomponent.message.observer;

import androidx.core.util.Pools;

import com.wellara.conn.core.msgcenter.MsgDataCenterObserver;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.core.third.ThirdLibFactory;
import com.obronix.common.roomcomponent.api.LiveRoomMsgListener;
import com.obronix.common.roomcomponent.connection.RoomIdUtils;

import java.util.Observable;

import java.util.Optional;
import java.util.function.Function;

import org.json.JSONObject;

/**
 * 注册长连接数据消息,并分发给Observer
 */
public class RoomMsgCenterManager extends Observable {

    private static final RoomMsgCenterManager instance = new RoomMsgCenterManager();

    /**
     * Empty until joinRoom, and empty again after leaveRoom. It is volatile because onNewMsg reads
     * it from the connection's callback.
     */
    private volatile String roomId = "";
    private LiveRoomMsgObserver observer;

    private RoomMsgCenterManager() {
        // 注册消息回调
        ThirdLibFactory.getInstance().getConnectionInterface().registerMsgDataCenterObserver(new MsgDataCenterObserver() {
            @Override
            public void onNewMsg(JSONObject msg) {
                IKLog.d("RoomMsgCenterManager", "11111onNewMsg() msg: " + msg + " room_id = " + roomId);
                if (RoomIdUtils.isRoomMatch(msg, roomId)) {
                    // The event is msg.b.ev. It becomes "" when "b" is absent, through the orElse,
                    // or when "ev" is absent, through optString's default.
                    String event = extractEvent(msg);
                    RoomMsg roomMsg = RoomMsg.obtain(event, msg);
                    IKLog.d("RoomMsgCenterManager", "onNewMsg() msg: " + msg + " Thread = " + Thread.currentThread().getName());
                    dispatch(roomMsg);
                }
            }
        });

        observer = new LiveRoomMsgObserver();
    }

    public static RoomMsgCenterManager getInstance() {
        return instance;
    }

    public String getRoomId() {
        return roomId;
    }

    static String extractEvent(JSONObject msg) {
        return parseEventName(msg);
    }

    private static String parseEventName(JSONObject msg) {
        return Optional.ofNullable(msg.optJSONObject("b"))
                          .map(new Function<JSONObject, String>() {
                              @Override
                              public String apply(JSONObject t) {
                                  return t.optString("ev");
                              }
                          })
                          .orElse("");
    }

    public void joinRoom(String roomId) {
        this.roomId = roomId;
        // java.util.Observable adds an observer only if it is not already present, so calling
        // joinRoom again for a new room does not deliver messages twice.
        addObserver(observer);
    }

    public void removeListener(LiveRoomMsgListener listener) {
        observer.removeListener(listener);
    }

    /**
     * Listeners learn of the destroy and stay registered; the observer is detached, so messages
     * reach nobody until the next joinRoom, and the room id is cleared.
     */
    public void leaveRoom() {
        observer.notifyRoomDestroy(roomId);
        // Detaches the observer, so matching messages reach nobody until the next joinRoom
        // attaches it again.
        deleteObservers();
        roomId = "";
    }

    public void addListener(LiveRoomMsgListener listener) {
        observer.addListener(listener);
    }

    private void dispatch(RoomMsg msg) {
        // Without setChanged, notifyObservers returns without calling anyone; notifyObservers
        // clears the flag again for the next message.
        setChanged();
        try {
            notifyObservers(msg);
        } finally {
            // Recycled in finally, so it returns to the pool even if a listener throws. Its fields
            // are nulled and the object is reused, so nothing may keep the RoomMsg after update
            // returns.
            msg.recycle();
        }
    }

    static class RoomMsg {
        public String event;
        public JSONObject body;

        /**
         * Keeps up to 10 released instances; when the pool is empty, acquire returns null and
         * obtain allocates a new one.
         */
        private final static Pools.Pool<RoomMsg> pool = new Pools.SimplePool<>(10);

        private RoomMsg() {

        }

        public static RoomMsg obtain(String event, JSONObject body) {
            RoomMsg msg = pool.acquire();
            if (msg == null) {
                msg = new RoomMsg();
            }
            msg.event = event;
            msg.body = body;
            return msg;
        }

        void recycle() {
            event = null;
            body = null;
            pool.release(this);
        }
    }
}
