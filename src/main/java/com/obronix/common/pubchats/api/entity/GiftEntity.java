package com.obronix.common.pubchats.api.entity;

import com.google.gson.annotations.SerializedName;

/** A gift sent in the room ("c.sg.pub"). */
public class GiftEntity {

    /** The user's uid. */
    @SerializedName("uid")
    public long uid;

    /** The user's nickname. */
    @SerializedName("nick")
    public String nick;

    /** The gift. */
    @SerializedName("gift_id")
    public int giftId;

    /** Its name. */
    @SerializedName("gift_name")
    public String giftName;

    /** How many. */
    @SerializedName("count")
    public int count;
}
