package com.obronix.common.user.api;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.obronix.common.user.NvwaUserProfile;

/**
 * The user as the backend answers it under "data": uid and sid of the session, the profile, the
 * audit state and the accounts bound to the user.
 */
public class NvwaUserModel<P extends NvwaUserProfile> {
    public long uid;
    public String sid;
    public P profile;
    public JsonObject audit;
    @SerializedName("bind_info")
    public BindInfo[] bindInfo;
}
