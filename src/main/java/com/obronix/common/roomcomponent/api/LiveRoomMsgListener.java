package com.obronix.common.roomcomponent.api;

/** Receives each item of the pushes to the current room, and the room's end when it is left. */
public interface LiveRoomMsgListener {

    void onHandleMessage(String event, MsgItemResEntity item);

    void onHandleRoomDestroy(String roomId);
}
