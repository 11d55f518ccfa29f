/*
 * Bridges java.util.Observer to a typed callback: the final update method passes only
 * RoomMsgCenterManager.RoomMsg arguments on, as event and body, and ignores any other argument.
 */
package com.obronix.common.roomcomponent.message.observer;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public abstract class AbstractRoomMsgObserver implements Observer {

    public abstract void onRoomMessage(String event, JSONObject bodyData);

    @Override
    public final void update(Observable o, Object arg) {
        if (arg instanceof RoomMsgCenterManager.RoomMsg) {
            RoomMsgCenterManager.RoomMsg msg = (RoomMsgCenterManager.RoomMsg) arg;
            onRoomMessage(msg.event, msg.body);
        }
    }
}
