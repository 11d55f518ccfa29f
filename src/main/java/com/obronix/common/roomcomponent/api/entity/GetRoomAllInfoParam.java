/*
 * This is the request body for the full room-info fetch, filled only through its constructor.
 */
package com.obronix.common.roomcomponent.api.entity;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/** The body of "c.flri": whose room info is asked for. */
public class GetRoomAllInfoParam<E> extends BaseDataEntity<E> {

    @SerializedName("uid")
    public long uid;

    @SerializedName("creator_id")
    public long creator_id;

    @SerializedName("room_id")
    public String room_id;

    /**
     * Every field is set here and there is no no-argument constructor, so each request names the
     * user, the creator and the room.
     */
    public GetRoomAllInfoParam(long uid, long creator_id, String room_id) {
        this.uid = uid;
        this.creator_id = creator_id;
        this.room_id = room_id;
    }
}
