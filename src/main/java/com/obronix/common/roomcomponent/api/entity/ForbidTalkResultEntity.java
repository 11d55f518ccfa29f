package com.obronix.common.roomcomponent.api.entity;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/** The reply to "c.cf" (forbid talk, op_type 1, or lift it, 2); extra is the request's. */
public class ForbidTalkResultEntity<E> extends BaseDataEntity<E> {

    @SerializedName("op_uid")
    public long opUid;

    @SerializedName("op_type")
    public int opType;

    @SerializedName("room_id")
    public String roomId;

    /** How long the user may not talk, in seconds; 0: until lifted. */
    @SerializedName("time")
    public long time;
}
