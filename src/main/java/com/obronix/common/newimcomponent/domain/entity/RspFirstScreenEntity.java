package com.obronix.common.newimcomponent.domain.entity;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The newest messages of a conversation, as the server first gives them.
 */
public class RspFirstScreenEntity {
    @SerializedName("msgs")
    public List<JsonElement> messageList;
}
