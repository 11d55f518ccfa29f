/*
 * Gson target for a list response: raw message JSON elements under "msgs" and the "has_more" flag.
 */
package com.obronix.common.newimcomponent.domain.entity;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageListResponse {
    @SerializedName("msgs")
    public List<JsonElement> messages;

    @SerializedName("has_more")
    public boolean hasMore;
}
