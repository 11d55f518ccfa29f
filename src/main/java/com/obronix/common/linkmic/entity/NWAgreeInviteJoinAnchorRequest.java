/*
 * Request for accepting a link-mic invite; NvwaURLBuilder resolves its URL from the annotation
 * key, and slot_id names the seat being taken.
 */
package com.obronix.common.linkmic.entity;

import com.obronix.common.linkmic.entity.base.NWLinkMicRequest;
import com.obronix.common.network.api.NvwaURLBuilder;

import network.http.request.param.annotation.HttpParamAnnotations;

@HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "MEDIA_LINK_MIC_INVITE_ACCEPT")
public class NWAgreeInviteJoinAnchorRequest<E> extends NWLinkMicRequest<E> {
    public int slot_id;
}
