package com.obronix.common.pubchats.api.entity;

import com.google.gson.annotations.SerializedName;

/** A system message in the public chat ("cr.sys"). */
public class SysMsgInPubChatEntity {

    /** The line to show. */
    @SerializedName("content")
    public String content;
}
