package com.obronix.common.newimcomponent.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the IM entities: the caller's extra data; U names the type of the entity's user info.
 */
public class NvwaBaseWithUserEntity<Extra, U> {
    @SerializedName("extra")
    public Extra extra;
}
