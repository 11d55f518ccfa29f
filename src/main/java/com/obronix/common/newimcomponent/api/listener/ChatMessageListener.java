package com.obronix.common.newimcomponent.api.listener;

import java.util.List;

/**
 * One page of a conversation's messages, oldest first, and whether older ones remain.
 */
public interface ChatMessageListener<T> {
    void onSuccess(List<T> list, boolean hasMore);

    void onFailed(int errorCode, String message);
}
