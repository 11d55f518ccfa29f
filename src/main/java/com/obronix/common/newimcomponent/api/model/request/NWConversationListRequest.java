package com.obronix.common.newimcomponent.api.model.request;

/**
 * A page of the conversation list; only extra goes to the server.
 */
public class NWConversationListRequest extends NvwaBaseRequest {
}
