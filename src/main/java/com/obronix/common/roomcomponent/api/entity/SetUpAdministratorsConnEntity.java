package com.obronix.common.roomcomponent.api.entity;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/**
 * The body of the pushes "cr.n.ram" (to the room) and "cr.c.ram" (to the user concerned): a user
 * became an administrator (op_type 1) or is one no more (2), with a line to show.
 */
public class SetUpAdministratorsConnEntity<E> extends BaseDataEntity<E> {

    @SerializedName("op_uid")
    public long opUid;

    @SerializedName("op_type")
    public int opType;

    @SerializedName("uid")
    public long uid;

    @SerializedName("room_id")
    public String roomId;

    @SerializedName("message")
    public Message message;

    /** Set by the receiver: the push was to this user alone. */
    public boolean isOnlyJustForMe;

    public static class Message {
        @SerializedName("context")
        public String context;
    }
}
