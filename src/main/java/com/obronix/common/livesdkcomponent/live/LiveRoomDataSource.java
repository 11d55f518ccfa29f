/*
 * Binds room messages of type c.flri to a handler whose listenOnce returns true, unlike the status
 * handlers in this package.
 */
package com.obronix.common.livesdkcomponent.live;

import com.obronix.common.livesdkcomponent.AbstractRoomMsgHandler;

public class LiveRoomDataSource extends AbstractRoomMsgHandler {
    @Override
    public String getType() {
        return "c.flri";
    }

    @Override
    public boolean listenOnce() {
        return true;
    }
}
