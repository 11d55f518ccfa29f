/*
 * Holds the id of one group, plus the inherited extra.
 */
package com.obronix.common.newimcomponent.api.model.request;

public class NWQuitGroupRequest extends NvwaBaseRequest {
    public long groupId;
}
