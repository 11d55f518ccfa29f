package com.obronix.common.roomcomponent.api;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/**
 * The room over the long connection: enter and leave one room at a time, send business messages
 * tagged with it, and hand its pushes to the registered listeners.
 */
public interface RoomService {

    void joinRoom(ConnMessageEntity.EnterRoomEntity param, RoomCallback roomCallback);

    void leaveRoom(ConnMessageEntity.LeaveRoomEntity param, RoomCallback roomCallback);

    /** Sends {"b": {"ev": msgType}, "liveid": room, "bd": param}; only while in a room. */
    void sendConnectionMessage(String msgType, BaseDataEntity param, RoomCallback roomCallback);

    void registerRoomConnection(LiveRoomMsgListener listener);

    void unRegisterRoomConnection(LiveRoomMsgListener listener);

    /** The room entered last; "" when none. */
    String getRoomId();
}
