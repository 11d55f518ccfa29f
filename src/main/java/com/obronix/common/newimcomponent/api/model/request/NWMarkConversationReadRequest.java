/*
 * Holds a conversation's type and target id, plus the inherited extra.
 */
package com.obronix.common.newimcomponent.api.model.request;

public class NWMarkConversationReadRequest extends NvwaBaseRequest {
    public int conversationType;
    public long targetId;
}
