package com.obronix.common.newimcomponent.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * The content of a message: its text, or the address of what it carries. Subclasses hold what a
 * content type adds.
 */
public class BaseMessageContent {
    @SerializedName("content")
    public String content;
}
