package com.obronix.common.pubchats.api.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The room's recent chat lines, oldest first ("cr.pubs"). */
public class HisPubChatMessageEntity {

    /** The lines. */
    @SerializedName("msgs")
    public List<PublicMessageEntity> msgs;
}
