package com.obronix.common.roomcomponent.api.entity;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/**
 * The body of the pushes "cr.n.kick" (to the room) and "cr.c.kick" (to the user concerned): a
 * user was kicked out (op_type 1) or may come back (2).
 */
public class KickOutConnEntity<E> extends BaseDataEntity<E> {

    @SerializedName("op_uid")
    public long opUid;

    @SerializedName("op_type")
    public int opType;

    @SerializedName("uid")
    public long uid;

    @SerializedName("room_id")
    public String roomId;

    /** Set by the receiver: the push was to this user alone. */
    public boolean isOnlyJustForMe;
}
