/*
 * Holds a group id (JSON key target_id) and a member id (member_id), with extra of type E.
 */
package com.obronix.common.newimcomponent.api.model.response;

import com.google.gson.annotations.SerializedName;

public class NWRspKickoutGroupEntity<E> {
    @SerializedName("target_id")
    public long groupId;

    @SerializedName("member_id")
    public long memberId;

    @SerializedName("extra")
    public E extra;
}
