package com.obronix.common.roomcomponent.api.entity;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/** The reply to "c.ram" (set an administrator, op_type 1, or cancel, 2); extra is the request's. */
public class SetUpAdministratorsResultEntity<E> extends BaseDataEntity<E> {

    @SerializedName("op_uid")
    public long opUid;

    @SerializedName("op_type")
    public int opType;

    @SerializedName("uid")
    public long uid;

    @SerializedName("room_id")
    public String roomId;
}
