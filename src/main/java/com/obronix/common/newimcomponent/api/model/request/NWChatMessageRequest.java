package com.obronix.common.newimcomponent.api.model.request;

/**
 * A conversation whose messages are asked for.
 */
public class NWChatMessageRequest extends NvwaBaseRequest {
    public long targetId;
    public int conversationType;
}
