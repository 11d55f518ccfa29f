package com.obronix.common.linkmic.entity.anchor;

import com.obronix.common.linkmic.entity.base.NWLinkMicRequest;
import com.obronix.common.network.api.NvwaURLBuilder;

import network.http.request.api.annotation.ApiAnnotations;

/**
 * Adds no fields; everything it sends comes from NWLinkMicRequest.
 */
@ApiAnnotations.Endpoint(
        urlKey = "MEDIA_LINK_MIC_STOP",
        builder = NvwaURLBuilder.class)
public class NWQuitJoinAnchorRequest<E> extends NWLinkMicRequest<E> {
}
