package com.obronix.common.linkmic.api.listener;

import com.obronix.common.streamcomponent.api.entity.StreamEventListener;

/**
 * The events of one's own push stream, and the link-mic seat that push now goes out on.
 */
public interface LinkMicPushStreamListener extends StreamEventListener {

    void onPushSlotChange(int slot);
}
