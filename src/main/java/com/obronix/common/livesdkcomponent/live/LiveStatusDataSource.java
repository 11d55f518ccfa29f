/*
 * Binds room messages of type live.c.status to a handler whose listenOnce returns false, the
 * opposite of LiveRoomDataSource.
 */
package com.obronix.common.livesdkcomponent.live;

import com.obronix.common.livesdkcomponent.AbstractRoomMsgHandler;

public class LiveStatusDataSource extends AbstractRoomMsgHandler {
    @Override
    public String getType() {
        return "live.c.status";
    }

    @Override
    public boolean listenOnce() {
        return false;
    }
}
