/*
 * Declares no fields of its own: it only ties the inherited NWLinkMicRequest parameters to URL key
 * MEDIA_LINK_MIC_STOP through NvwaURLBuilder.
 */
package com.obronix.common.linkmic.entity.anchor;

import com.obronix.common.linkmic.entity.base.NWLinkMicRequest;
import com.obronix.common.network.api.NvwaURLBuilder;

import network.http.request.param.annotation.HttpParamAnnotations;

@HttpParamAnnotations.RequestUrl(
        urlKey = "MEDIA_LINK_MIC_STOP",
        builder = NvwaURLBuilder.class)
public class NWQuitJoinAnchorRequest<E> extends NWLinkMicRequest<E> {
}
