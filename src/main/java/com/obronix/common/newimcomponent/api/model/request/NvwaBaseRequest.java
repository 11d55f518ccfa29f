package com.obronix.common.newimcomponent.api.model.request;

/**
 * Base of the IM requests: extra data the caller passes on to the server.
 */
public class NvwaBaseRequest {
    public Object extra;
}
