/*
 * Request parameters for the URL key MEDIA_LINK_MIC_START_IMMEDIATE, built by NvwaURLBuilder; it
 * carries only an int slot_id beyond the NWLinkMicRequest base.
 */
package com.obronix.common.linkmic.entity.anchor;

import com.obronix.common.linkmic.entity.base.NWLinkMicRequest;
import com.obronix.common.network.api.NvwaURLBuilder;

import network.http.request.param.annotation.HttpParamAnnotations;

@HttpParamAnnotations.RequestUrl(
        urlKey = "MEDIA_LINK_MIC_START_IMMEDIATE",
        builder = NvwaURLBuilder.class)
public class NWJoinAnchorRequest<E> extends NWLinkMicRequest<E> {

    public int slot_id;

}
