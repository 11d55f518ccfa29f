/*
 * Holds a group id and one member id, plus inherited extra.
 */
package com.obronix.common.newimcomponent.api.model.request;

public class NWKickoutGroupRequest extends NvwaBaseRequest {
    public long groupId;
    public long memberId;
}
