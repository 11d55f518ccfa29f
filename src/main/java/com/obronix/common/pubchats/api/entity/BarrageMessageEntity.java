package com.obronix.common.pubchats.api.entity;

import com.google.gson.annotations.SerializedName;

/** A barrage line flying over the room ("cr.br"). */
public class BarrageMessageEntity {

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
