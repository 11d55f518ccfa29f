package com.obronix.common.roomcomponent.api.entity;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;

import java.util.List;

/** The users who may not talk in a room now (IM_CENTER_ROOM_FORBID_LIST_GET_V2). */
public class ForbidUserLists<E> extends BaseDataEntity<E> {

    @SerializedName("room_id")
    public String roomId;

    /** Their uids. */
    @SerializedName("forbidden_users")
    public List<Long> forbidList;
}
