package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

/**
 * A message kept on this device only; a conversation type or target of 0 means the open
 * conversation.
 */
public class NWInsertMessageRequest<C extends BaseMessageContent> extends NvwaBaseRequest {
    public C content;
    public int customContentType;
    public int conversationType;
    public long targetId;
}
