package com.obronix.common.linkmic;

import com.obronix.common.linkmic.manager.LinkMicManager;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;

/**
 * What the link-mic store asks of the facade that owns it: listener removal, the live id of a
 * request, the seat resets and restores that act on the current state, and each new state.
 */
public interface LinkMicService {

    void removeListener(Class requestClass);

    /** The given live id, or the bound room's when the given one is empty. */
    String resolveLiveId(String liveId);

    /** Clears the streams of every seat. */
    void watch();

    /** Pulls the seat's new stream, or switches to its new address. */
    void updateSeat(StreamInfosEntity streamInfo);

    void onStateChanged(LinkMicManager state);
}
