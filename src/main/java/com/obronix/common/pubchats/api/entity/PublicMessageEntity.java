package com.obronix.common.pubchats.api.entity;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/** A public chat line: sent with "c.ch", pushed to the room as "cr.pub". */
public class PublicMessageEntity extends BaseDataEntity {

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
