package com.obronix.common.roomcomponent.api;

import com.obronix.common.roomcomponent.api.parser.DefaultRoomMsgParser;

/** A callback that gets the reply's first item body as T (see DefaultRoomMsgParser). */
public abstract class RoomMsgEntityCallback<T> extends BaseRoomMsgEntityCallback<T> {

    public RoomMsgEntityCallback(Class<T> resultClass) {
        super(new DefaultRoomMsgParser<>(resultClass));
    }
}
