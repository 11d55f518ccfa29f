package com.obronix.common.roomcomponent.api.entity;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/** The reply to "c.kick" (kick out, op_type 1, or undo it, 2); extra is the request's. */
public class KickOutResultEntity<E> extends BaseDataEntity<E> {

    @SerializedName("op_uid")
    public long opUid;

    @SerializedName("op_type")
    public int opType;

    @SerializedName("uid")
    public long uid;

    @SerializedName("room_id")
    public String roomId;
}
