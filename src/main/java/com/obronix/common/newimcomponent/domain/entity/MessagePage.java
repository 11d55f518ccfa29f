/*
 * Holds one page of typed chat messages together with a count that is stored separately from the
 * list, both set once through the constructor.
 */
package com.obronix.common.newimcomponent.domain.entity;

import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;

import java.util.List;

public class MessagePage <T extends NWChatMessageEntity<?>> {
    public List<T> messages;
    public int count;

    public MessagePage(List<T> messages, int count) {
        this.messages = messages;
        this.count = count;
    }
}
