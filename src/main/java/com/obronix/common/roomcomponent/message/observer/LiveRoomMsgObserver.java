/*
 * Fans room payloads out to registered LiveRoomMsgListeners. Each payload's "ms" array is walked
 * item by item. Every item is re-serialised and parsed with Gson into a MsgItemResEntity, then
 * handed to each listener in registration order. Listeners are added once, removed one at a time
 * or all together, and told when a room is destroyed.
 */
package com.obronix.common.roomcomponent.message.observer;

import com.google.gson.Gson;
import com.quavatro.ingkee.base.utils.text.StringUtils;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.roomcomponent.api.LiveRoomMsgListener;
import com.obronix.common.roomcomponent.api.MsgItemResEntity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoomMsgObserver extends AbstractRoomMsgObserver {

    // Listeners may unregister while an item is handed out (a listen-once handler), or register from
    // another thread than the connection's.
    private List<LiveRoomMsgListener> listeners = new CopyOnWriteArrayList<>();
    private Gson gson = new Gson();

    @Override
    public void onRoomMessage(String event, JSONObject bodyData) {
        // Payloads with an empty event or a null body are dropped before logging or dispatch;
        // RoomMsgCenterManager produces an empty event whenever the message has no "b"."ev".
        if (StringUtils.isEmpty(event) || bodyData == null) {
            return;
        }

        IKLog.d("LiveRoomMsgObserver", "event: " + event + ", json: " + bodyData);
        dispatchMessages(event, bodyData);
    }

    /**
     * The first parameter receives the event string from onRoomMessage, and that string is what
     * listeners get as their first argument.
     */
    private void dispatchMessages(String roomId, JSONObject data) {
        try {
            JSONArray msgList = null;
            if (data != null) {
                msgList = data.optJSONArray("ms");
            }
            // A payload without an "ms" array dispatches nothing.
            if (msgList != null) {
                for (int i = 0; i < msgList.length(); i++) {
                    // A JSONException here ends the whole batch; items before it have already
                    // reached the listeners.
                    JSONObject msgItemRes = (JSONObject) msgList.get(i);
                    if (msgItemRes != null) {
                        String msgItemStr = msgItemRes.toString();
                        MsgItemResEntity msgItemResEntity = gson.fromJson(msgItemStr, MsgItemResEntity.class);
                        // 派发消息
                        for (LiveRoomMsgListener listener : listeners) {
                            listener.onHandleMessage(roomId, msgItemResEntity);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addListener(LiveRoomMsgListener listener) {
        // Duplicates are detected with equals, so adding the same listener twice delivers each
        // item to it only once.
        if (listeners.contains(listener)) {
            IKLog.d("LiveRoomMsgObserver", "registerCarouselRoomMsgListener listener is existed..");
            return;
        }
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * RoomMsgCenterManager.leaveRoom calls this; the listeners stay registered for the next room.
     */
    public void notifyRoomDestroy(String roomId) {
        // Listeners stay registered after this call; only clearListeners or removeListener drops
        // them.
        for (LiveRoomMsgListener listener : listeners) {
            listener.onHandleRoomDestroy(roomId);
        }
    }

    public void removeListener(LiveRoomMsgListener listener) {
        listeners.remove(listener);
    }
}
