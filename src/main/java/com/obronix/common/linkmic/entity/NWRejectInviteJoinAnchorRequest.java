/*
 * Request for declining a link-mic invite, sent to the URL that NvwaURLBuilder resolves for its
 * annotation key.
 */
package com.obronix.common.linkmic.entity;

import com.obronix.common.linkmic.entity.base.NWLinkMicRequest;
import com.obronix.common.network.api.NvwaURLBuilder;

import network.http.request.param.annotation.HttpParamAnnotations;

@HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "MEDIA_LINK_MIC_INVITE_REFUSED")
public class NWRejectInviteJoinAnchorRequest<E> extends NWLinkMicRequest<E> {
    public int slot_id;
    /**
     * The inviter's id, sent along with the declined slot_id.
     */
    public long inviter_id;
}
