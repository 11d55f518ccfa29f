/*
 * Request parameters for the URL key MEDIA_LINK_MIC_INFO_GET, built by NvwaURLBuilder, adding one
 * int flag, with_anchor, to the NWLinkMicRequest base.
 */
package com.obronix.common.linkmic.entity.anchor;

import com.obronix.common.linkmic.entity.base.NWLinkMicRequest;
import com.obronix.common.network.api.NvwaURLBuilder;

import network.http.request.param.annotation.HttpParamAnnotations;

@HttpParamAnnotations.RequestUrl(
        urlKey = "MEDIA_LINK_MIC_INFO_GET",
        builder = NvwaURLBuilder.class)
public class NWFetchJoinAnchorListRequest<E> extends NWLinkMicRequest<E> {

    public int with_anchor;

}
