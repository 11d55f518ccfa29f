/*
 * Parameters for the request at key MEDIA_LINK_MIC_INVITE, resolved by NvwaURLBuilder: a long
 * slot_id, a long invitee_uid and a free-form source string.
 */
package com.obronix.common.linkmic.entity.anchor;

import com.obronix.common.linkmic.entity.base.NWLinkMicRequest;
import com.obronix.common.network.api.NvwaURLBuilder;

import network.http.request.param.annotation.HttpParamAnnotations;

@HttpParamAnnotations.RequestUrl(
        urlKey = "MEDIA_LINK_MIC_INVITE",
        builder = NvwaURLBuilder.class)
public class NWInviteJoinAnchorRequest<E> extends NWLinkMicRequest<E> {

    public long slot_id;
    public long invitee_uid;
    public String source;

}
