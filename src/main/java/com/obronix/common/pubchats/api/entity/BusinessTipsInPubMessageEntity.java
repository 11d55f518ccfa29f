package com.obronix.common.pubchats.api.entity;

import com.google.gson.annotations.SerializedName;

/** A business tip in the public chat ("cr.ch.rich"): rich text with a link. */
public class BusinessTipsInPubMessageEntity {

    /** The line to show. */
    @SerializedName("content")
    public String content;

    /** Where a tap leads; may be empty. */
    @SerializedName("link")
    public String link;
}
