package com.obronix.common.pubchats.api.entity;

import com.google.gson.annotations.SerializedName;

/** A welcome to a visitor coming into the room ("c.visitor.welcome"). */
public class GoInRoomMessageEntity {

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
