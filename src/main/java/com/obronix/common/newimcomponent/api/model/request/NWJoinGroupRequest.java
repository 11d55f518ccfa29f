package com.obronix.common.newimcomponent.api.model.request;

import java.util.List;

/**
 * The user joins the group, invited by the members in inviter (none: on their own).
 */
public class NWJoinGroupRequest extends NvwaBaseRequest {
    public long groupId;
    public List<Long> inviter;
}
