package com.obronix.common.newimcomponent.api.listener;

/**
 * The user's unread messages over all conversations, each time the count changes.
 */
public interface TotalUnreadCountChangeListener {
    void onTotalUnreadCountChange(long count);
}
