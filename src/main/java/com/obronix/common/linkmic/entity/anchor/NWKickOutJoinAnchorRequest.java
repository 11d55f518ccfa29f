/*
 * Parameters for the request at key MEDIA_LINK_MIC_KICK, resolved by NvwaURLBuilder: an int
 * slot_id and a long link_uid, on top of the NWLinkMicRequest base.
 */
package com.obronix.common.linkmic.entity.anchor;

import com.obronix.common.linkmic.entity.base.NWLinkMicRequest;
import com.obronix.common.network.api.NvwaURLBuilder;

import network.http.request.param.annotation.HttpParamAnnotations;

@HttpParamAnnotations.RequestUrl(
        urlKey = "MEDIA_LINK_MIC_KICK",
        builder = NvwaURLBuilder.class)
public class NWKickOutJoinAnchorRequest<E> extends NWLinkMicRequest<E> {

    public int slot_id;
    public long link_uid;

}
