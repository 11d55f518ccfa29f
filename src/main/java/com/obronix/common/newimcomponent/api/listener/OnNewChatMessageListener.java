package com.obronix.common.newimcomponent.api.listener;

import java.util.List;

/**
 * New messages of the open conversation.
 */
public interface OnNewChatMessageListener<T> {
    void onNewMessage(List<T> list);
}
