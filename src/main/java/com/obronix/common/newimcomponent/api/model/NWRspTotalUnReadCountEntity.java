package com.obronix.common.newimcomponent.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user's unread messages over all conversations.
 */
public class NWRspTotalUnReadCountEntity<E> {
    @SerializedName("unread_count")
    public long unreadCount;

    @SerializedName("extra")
    public E extra;
}
