/*
 * A room's administrator list as read from the reply; callers pass a subclass's Class to
 * getAdministrators, and the list holds bare uids without nicknames.
 */
package com.obronix.common.roomcomponent.api.entity;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;

import java.util.List;

/** A room's administrators (IM_CENTER_ROOM_ADMINISTRATOR_LIST_GET). */
public class AdministratorLists<E> extends BaseDataEntity<E> {

    @SerializedName("room_id")
    public String roomId;

    /** Their uids. */
    @SerializedName("administrators")
    public List<Long> administratorList;
}
