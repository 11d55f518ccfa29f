/*
 * Fans connection messages out to registered ConnMsgListeners. onMessage drops calls that have an
 * empty event or null JSON. handlePubMsg then reads an array of items and converts each with Gson
 * into a MsgItemResEntity carrying the top-level liveid. Each entity goes with the event to every
 * listener in registration order.
 */
package com.obronix.common.newconnection.api;

import android.util.Log;

import com.google.gson.Gson;
import com.quavatro.ingkee.base.utils.text.StringUtils;
import com.obronix.common.newconnection.api.entity.MsgItemResEntity;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DESC : 消息到来，观察者分发处理逻辑
 */

public class ConnMsgObserver extends BaseMsgObserver {
    private static final String TAG = "LiveRoomMsgObserver";
    private List<ConnMsgListener> mLiveRoomMsgListener = new ArrayList<>();

    private Gson mGson = new Gson();

    public void registerListener(ConnMsgListener listener) {
        // A listener already in the list is ignored, so each listener gets every item exactly
        // once.
        if (mLiveRoomMsgListener.contains(listener)) {
            Log.d(TAG, "registerCarouselRoomMsgListener listener is existed..");
            return;
        }
        mLiveRoomMsgListener.add(listener);
    }

    public void unRegisterListener(ConnMsgListener listener) {
        mLiveRoomMsgListener.remove(listener);
    }


    /**
     * 处理长连接来的消息,效果是将消息给到mLiveRoomMsgListener
     *
     * @param event    具体的put msg 类型
     */
    private void handlePubMsg(String event, JSONObject jsonObject) {
        try {
            JSONArray array = jsonObject.optJSONArray("");
            if (array == null) {
                // The blank key holds the event (AbsConnMsgCenterManager.getEvent); the items stand
                // under "ms", where the room's observer reads them too.
                array = jsonObject.optJSONArray("ms");
            }
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // An item that is not a JSON object makes this cast throw ClassCastException,
                    // which the JSONException catch below does not cover.
                    JSONObject item = (JSONObject) array.get(i);
                    if (item != null) {
                        MsgItemResEntity msgRes = mGson.fromJson(item.toString(), MsgItemResEntity.class);
                        //透传需要的liveID
                        msgRes.liveid = jsonObject.optString("liveid");
                        Log.d(TAG, "mLiveRoomMsgListener listener count = " + mLiveRoomMsgListener.size());
                        // The number of calls is items times listeners: three items and two
                        // listeners give six onHandleMessage calls, with each item parsed only
                        // once.
                        for (ConnMsgListener listener : mLiveRoomMsgListener) {
                            Log.d(TAG, "mLiveRoomMsgListener listener = " + listener);
                            listener.onHandleMessage(event, msgRes);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException ends the loop, so the items after the failing one are not delivered.
            e.printStackTrace();
        }
    }

    public void clearAllListener() {
        mLiveRoomMsgListener.clear();
    }

    @Override
    public void onMessage(String event, JSONObject jsonObject) {
        if (StringUtils.isEmpty(event)) {
            return;
        }
        if (jsonObject == null) return;
        Log.d(TAG, "event: " + event + ", json: " + jsonObject);
        handlePubMsg(event,jsonObject);
    }
}
