/*
 * Binds room messages of type cr.c.rac to a handler whose listenOnce returns false, like the live
 * status handler.
 */
package com.obronix.common.livesdkcomponent.live;

import com.obronix.common.livesdkcomponent.AbstractRoomMsgHandler;

public class RoomAudiencesChangeDataSource extends AbstractRoomMsgHandler {
    @Override
    public String getType() {
        return "cr.c.rac";
    }

    @Override
    public boolean listenOnce() {
        return false;
    }
}
