package com.obronix.common.newimcomponent.api.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The group joined and its members from then on.
 */
public class NWRspjoinGroupEntity<E> {
    @SerializedName("target_id")
    public long groupId;

    @SerializedName("member_ids")
    public List<Long> memberIds;

    @SerializedName("extra")
    public E extra;
}
