/*
 * Holds a group id, read from the JSON key target_id, and extra.
 */
package com.obronix.common.newimcomponent.api.model.response;

import com.google.gson.annotations.SerializedName;

public class NWRspQuitGroupEntity<E> {
    @SerializedName("target_id")
    public long groupId;

    @SerializedName("extra")
    public E extra;
}
