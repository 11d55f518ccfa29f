package com.obronix.common.roomcomponent.api.entity;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/**
 * The body of the pushes "cr.n.cf" (to the room) and "cr.c.cf" (to the user concerned): a user
 * was forbidden to talk (op_type 1) or may talk again (2).
 */
public class ForbidTalkConnEntity<E> extends BaseDataEntity<E> {

    @SerializedName("op_uid")
    public long opUid;

    @SerializedName("op_type")
    public int opType;

    @SerializedName("uid")
    public long uid;

    @SerializedName("room_id")
    public String roomId;

    @SerializedName("time")
    public long time;

    /** Set by the receiver: the push was to this user alone. */
    public boolean isOnlyJustForMe;
}
