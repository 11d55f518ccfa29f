/*
 * Declares the parameters of the request whose URL NvwaURLBuilder resolves from key
 * MEDIA_LINK_MIC_APPLY_ALLOW: a long slot_id and a long link_uid, added to what NWLinkMicRequest
 * holds.
 */
package com.obronix.common.linkmic.entity.anchor;

import com.obronix.common.linkmic.entity.base.NWLinkMicRequest;
import com.obronix.common.network.api.NvwaURLBuilder;

import network.http.request.param.annotation.HttpParamAnnotations;

@HttpParamAnnotations.RequestUrl(
        urlKey = "MEDIA_LINK_MIC_APPLY_ALLOW",
        builder = NvwaURLBuilder.class)
public class NWAgreeRequestJoinAnchorRequest<E> extends NWLinkMicRequest<E> {

    public long slot_id;
    public long link_uid;

}
