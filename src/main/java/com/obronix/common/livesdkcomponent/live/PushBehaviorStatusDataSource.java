/*
 * Binds room messages of type live.n.asr to a handler whose listenOnce returns false, like
 * LiveStatusDataSource.
 */
package com.obronix.common.livesdkcomponent.live;

import com.obronix.common.livesdkcomponent.AbstractRoomMsgHandler;

public class PushBehaviorStatusDataSource extends AbstractRoomMsgHandler {
    @Override
    public String getType() {
        return "live.n.asr";
    }

    @Override
    public boolean listenOnce() {
        return false;
    }
}
