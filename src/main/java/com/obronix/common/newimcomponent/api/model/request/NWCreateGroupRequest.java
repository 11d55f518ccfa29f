package com.obronix.common.newimcomponent.api.model.request;

import java.util.List;

/**
 * A new group; uid, when given, makes the request id that lets the server see a repeated
 * request.
 */
public class NWCreateGroupRequest extends NvwaBaseRequest {
    public List<Long> memberIds;
    public String portrait;
    public String groupName;
    public String uid;
}
