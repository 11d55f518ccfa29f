package com.obronix.common.linkmic.entity;

import com.obronix.common.linkmic.entity.base.NWLinkMicRequest;
import com.obronix.common.network.api.NvwaURLBuilder;

import network.core.http.url.builder.UrlBuilder;

/**
 * The urlKey picks the endpoint through NvwaURLBuilder.
 */
@UrlBuilder.Path(builder = NvwaURLBuilder.class, urlKey = "MEDIA_LINK_MIC_INVITE_ACCEPT")
public class NWAgreeInviteJoinAnchorRequest<E> extends NWLinkMicRequest<E> {
    public int slot_id;
}
