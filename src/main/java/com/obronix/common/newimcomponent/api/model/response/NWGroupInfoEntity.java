/*
 * Each field takes the JSON key in its SerializedName, so groupId is read from target_id, not from
 * a key named after the group.
 */
package com.obronix.common.newimcomponent.api.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A group as the server keeps it.
 */
public class NWGroupInfoEntity<E> {
    @SerializedName("target_id")
    public long groupId;

    @SerializedName("name")
    public String name;

    @SerializedName("portrait")
    public String portrait;

    @SerializedName("owner_id")
    public long ownerId;

    /**
     * Stays null when the JSON has no member_ids key.
     */
    @SerializedName("member_ids")
    public List<Long> memberIds;

    @SerializedName("create_time")
    public long createTime;

    @SerializedName("extra")
    public E extra;
}
