package com.obronix.common.newimcomponent.api.listener;

import java.util.List;

/**
 * Conversations that are new or changed (a new message, read, a group event) since the last sync.
 */
public interface OnNewConversationListener<T> {
    void onNewConversation(List<T> list);
}
