package com.obronix.common.newimcomponent.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * An image message's content: its address (content) and size in pixels.
 */
public class NWImageContent extends BaseMessageContent {
    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;
}
