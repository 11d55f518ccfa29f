/*
 * Holds the id of one group, plus the inherited extra.
 */
package com.obronix.common.newimcomponent.api.model.request;

public class NWDismissGroupRequest extends NvwaBaseRequest {
    public long groupId;
}
