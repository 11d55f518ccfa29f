/*
 * Each field takes the JSON key in its SerializedName; E is the type of extra.
 */
package com.obronix.common.newimcomponent.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a deleted conversation.
 */
public class NWRspDeleteConversationEntity<E> {
    @SerializedName("target_id")
    public long targetId;

    @SerializedName("conversation_type")
    public int conversationType;

    @SerializedName("extra")
    public E extra;
}
