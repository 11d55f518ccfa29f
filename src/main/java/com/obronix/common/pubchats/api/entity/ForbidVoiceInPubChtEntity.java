package com.obronix.common.pubchats.api.entity;

import com.google.gson.annotations.SerializedName;

/** A notice that a user may not talk, or may again ("c.cf"). */
public class ForbidVoiceInPubChtEntity {

    /** Who did it. */
    @SerializedName("op_uid")
    public long opUid;

    /** 1: done, 2: undone. */
    @SerializedName("op_type")
    public int opType;

    /** The user's uid. */
    @SerializedName("uid")
    public long uid;

    /** For how long, in seconds; 0: until lifted. */
    @SerializedName("time")
    public long time;

    /** The line to show. */
    @SerializedName("content")
    public String content;
}
