package com.obronix.common.pubchats.api.entity;

import com.google.gson.annotations.SerializedName;

/** A user took or left a link-mic seat ("live.linkmic.chat"). */
public class TakeMicroInPubChatEntity {

    /** The user's uid. */
    @SerializedName("uid")
    public long uid;

    /** The user's nickname. */
    @SerializedName("nick")
    public String nick;

    /** The seat. */
    @SerializedName("slot_id")
    public int slotId;

    /** The line to show. */
    @SerializedName("content")
    public String content;
}
