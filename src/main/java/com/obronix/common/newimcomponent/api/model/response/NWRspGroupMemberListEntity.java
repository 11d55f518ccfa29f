package com.obronix.common.newimcomponent.api.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a group's members (of type M); cursor asks for the next page.
 */
public class NWRspGroupMemberListEntity<M, E> {
    @SerializedName("members")
    public List<M> members;

    @SerializedName("cursor")
    public String cursor;

    @SerializedName("has_more")
    public boolean hasMore;

    @SerializedName("extra")
    public E extra;
}
