package com.obronix.common.newimcomponent.api.listener;

import java.util.List;

/**
 * Conversations whose properties (name, portrait) the server gave anew.
 */
public interface ConversationPropertyUpdateListener<T> {
    void onPropertyUpdate(List<T> list);
}
