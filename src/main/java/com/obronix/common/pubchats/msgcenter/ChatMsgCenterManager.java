/*
 * Shared connection message center for chat, created through the Singleton helper. startListening
 * and stopListening switch the base class's connection listening on and off. filterMsg checks each
 * incoming JSON message against the current room id taken from RoomService.
 */
package com.obronix.common.pubchats.msgcenter;

import android.util.Log;

import com.obronix.common.baselibcomponent.util.Singleton;
import com.obronix.common.newconnection.api.AbsConnMsgCenterManager;
import com.obronix.common.newconnection.api.entity.MsgValidate;
import com.obronix.common.roomcomponent.api.RoomService;

import org.json.JSONObject;

public class ChatMsgCenterManager extends AbsConnMsgCenterManager {

    private static Singleton<ChatMsgCenterManager> instance = new Singleton<ChatMsgCenterManager>() {
        @Override
        protected ChatMsgCenterManager create() {
            return new ChatMsgCenterManager();
        }
    };

    public static ChatMsgCenterManager getInstance() {
        return instance.get();
    }

    public void startListening() {
        startListenerConnMsg();
    }

    public void stopListening() {
        endListenerConnMsg();
    }

    @Override
    protected boolean filterMsg(JSONObject o) {
        RoomService roomService = com.wellara.core.framework.CoreFramework.getInstance().getService(RoomService.class);
        // The room id is fetched again for each message, so a room change affects the very next
        // message without restarting listening.
        String roomId = roomService.getRoomId();
        // The result comes straight from MsgValidate.isLiveIdValid, and AbsConnMsgCenterManager
        // decides what a true or false result does to the message.
        boolean isFilter = MsgValidate.isLiveIdValid(o, roomId);
        Log.d("jdoe", "roomId = " + roomId + " isFilter = " + isFilter);
        return isFilter;
    }
}
