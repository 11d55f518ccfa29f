/*
 * Wraps a property update listener typed to a conversation entity subclass; the constructor's
 * Class argument only fixes T, and only the listener is stored.
 */
package com.obronix.common.newimcomponent.listener;

import com.obronix.common.newimcomponent.api.listener.ConversationPropertyUpdateListener;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;

public class ConversationPropertyHolder<T extends NWConversationEntity<?>> {
    public ConversationPropertyUpdateListener<T> listener;

    public ConversationPropertyHolder(Class<T> clazz, ConversationPropertyUpdateListener<T> listener) {
        this.listener = listener;
    }
}
