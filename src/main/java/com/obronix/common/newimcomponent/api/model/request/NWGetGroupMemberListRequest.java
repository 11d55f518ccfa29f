package com.obronix.common.newimcomponent.api.model.request;

/**
 * A page of a group's members; cursor is the one the previous page gave (null or empty: the
 * first page).
 */
public class NWGetGroupMemberListRequest extends NvwaBaseRequest {
    public long groupId;
    public String cursor;
}
