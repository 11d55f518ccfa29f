package com.obronix.common.newimcomponent.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a conversation marked read: its unread count from then on.
 */
public class NWRspMarkConversationReadEntity<E> {
    @SerializedName("target_id")
    public long targetId;

    @SerializedName("conversation_type")
    public int conversationType;

    @SerializedName("unread_count")
    public int unreadCount;

    @SerializedName("extra")
    public E extra;
}
