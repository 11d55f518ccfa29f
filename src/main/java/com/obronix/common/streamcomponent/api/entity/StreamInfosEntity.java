/*
 * Gson mapping for one stream slot's JSON: status, user id, slot id, two stream addresses and an
 * int anchor flag.
 */
package com.obronix.common.streamcomponent.api.entity;

import com.google.gson.annotations.SerializedName;

public class StreamInfosEntity<U> {
    @SerializedName("status")
    public int status;
    @SerializedName("uid")
    public int uid;
    @SerializedName("slot_id")
    public int slotId;
    @SerializedName("stream_addr")
    public String streamAddr;
    @SerializedName("stream_link_addr")
    public String streamLinkAddr;
    @SerializedName("is_anchor")
    public int is_anchor;
    @SerializedName("user")
    public U userInfo;
}
