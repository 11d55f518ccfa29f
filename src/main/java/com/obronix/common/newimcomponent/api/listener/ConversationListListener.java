package com.obronix.common.newimcomponent.api.listener;

import java.util.List;

/**
 * One page of conversations, newest first, and whether older ones remain.
 */
public interface ConversationListListener<T> {
    void onSuccess(List<T> list, boolean hasMore);

    void onFailed(int errorCode, String message);
}
