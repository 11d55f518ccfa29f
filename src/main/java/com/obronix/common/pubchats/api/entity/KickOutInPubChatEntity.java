package com.obronix.common.pubchats.api.entity;

import com.google.gson.annotations.SerializedName;

/** A notice that a user was kicked out, or may come back ("c.kick"). */
public class KickOutInPubChatEntity {

    /** Who did it. */
    @SerializedName("op_uid")
    public long opUid;

    /** 1: done, 2: undone. */
    @SerializedName("op_type")
    public int opType;

    /** The user's uid. */
    @SerializedName("uid")
    public long uid;

    /** The line to show. */
    @SerializedName("content")
    public String content;
}
