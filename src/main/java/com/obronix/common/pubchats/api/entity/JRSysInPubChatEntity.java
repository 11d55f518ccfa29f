package com.obronix.common.pubchats.api.entity;

import com.google.gson.annotations.SerializedName;

/** The system notice that a user came into the room ("c.sm.jr"). */
public class JRSysInPubChatEntity {

    /** The user's uid. */
    @SerializedName("uid")
    public long uid;

    /** The user's nickname. */
    @SerializedName("nick")
    public String nick;

    /** The line to show. */
    @SerializedName("content")
    public String content;
}
