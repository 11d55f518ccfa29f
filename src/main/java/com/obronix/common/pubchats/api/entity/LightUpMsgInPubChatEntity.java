package com.obronix.common.pubchats.api.entity;

import com.google.gson.annotations.SerializedName;

/** A user lit up the room ("cr.lk"). */
public class LightUpMsgInPubChatEntity {

    /** The user's uid. */
    @SerializedName("uid")
    public long uid;

    /** The user's nickname. */
    @SerializedName("nick")
    public String nick;

    /** How many lights. */
    @SerializedName("count")
    public int count;
}
