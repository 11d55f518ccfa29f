package com.obronix.common.roomcomponent.api;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/** One item of a room push or reply: {"tp": type, "bd": body}. */
public class MsgItemResEntity {

    @SerializedName("tp")
    public String type;

    @SerializedName("bd")
    public JsonElement body;
}
