/*
 * Request parameters for the URL key MEDIA_LINK_MIC_APPLY, built by NvwaURLBuilder; it carries
 * only an int slot_id beyond the NWLinkMicRequest base.
 */
package com.obronix.common.linkmic.entity.audience;

import com.obronix.common.linkmic.entity.base.NWLinkMicRequest;
import com.obronix.common.network.api.NvwaURLBuilder;

import network.http.request.param.annotation.HttpParamAnnotations;

@HttpParamAnnotations.RequestUrl(
        urlKey = "MEDIA_LINK_MIC_APPLY",
        builder = NvwaURLBuilder.class)
public class NWRequestJoinAnchorRequest<E> extends NWLinkMicRequest<E> {

    public int slot_id;

}
