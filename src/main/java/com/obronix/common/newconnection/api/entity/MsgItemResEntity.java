package com.obronix.common.newconnection.api.entity;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/** One item of a pushed message: {"tp": type, "bd": body}, and the message's room id. */
public class MsgItemResEntity {

    @SerializedName("tp")
    public String type;

    @SerializedName("bd")
    public JsonElement body;

    public String liveid;
}
