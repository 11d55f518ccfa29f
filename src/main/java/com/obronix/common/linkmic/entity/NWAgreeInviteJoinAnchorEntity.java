/*
 * Response data for accepting an anchor's link-mic invite, the type that agreeInviteJoinAnchor
 * hands to its listener; Gson fills each field from the JSON key in its SerializedName.
 */
package com.obronix.common.linkmic.entity;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;

import java.util.List;

public class NWAgreeInviteJoinAnchorEntity<E, U> extends BaseDataEntity<E> {
    @SerializedName("slot_id")
    public int slot_id;
    @SerializedName("inviter_id")
    public long inviter_id;//邀请人id 主播
    @SerializedName("room_id")
    public long room_id;
    @SerializedName("publish_addr")
    public String publish_addr;
    @SerializedName("live_id")
    public String live_id;
    /**
     * U is the payload type carried by each stream entry in this list.
     */
    @SerializedName("stream_infos")
    public List<StreamInfosEntity<U>> stream_infos;
}
