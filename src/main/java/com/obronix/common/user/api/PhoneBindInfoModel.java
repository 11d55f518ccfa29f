package com.obronix.common.user.api;

import com.google.gson.annotations.SerializedName;

/**
 * The user's bound accounts after a bind or rebind.
 */
public class PhoneBindInfoModel {
    @SerializedName("bind_info")
    public BindInfo[] bindInfo;
}
