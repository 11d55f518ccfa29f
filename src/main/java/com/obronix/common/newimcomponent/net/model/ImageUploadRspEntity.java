package com.obronix.common.newimcomponent.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * Where an uploaded image can be fetched.
 */
public class ImageUploadRspEntity {
    @SerializedName("url")
    public String url;
}
