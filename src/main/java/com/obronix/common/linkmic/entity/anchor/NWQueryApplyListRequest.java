/*
 * Paging request for key MEDIA_LINK_MIC_APPLY_QUERY via NvwaURLBuilder. All three fields are
 * strings whose serialized names match the field names, so page_size is sent as text rather than
 * as a number.
 */
package com.obronix.common.linkmic.entity.anchor;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.linkmic.entity.base.NWLinkMicRequest;
import com.obronix.common.network.api.NvwaURLBuilder;

import network.http.request.param.annotation.HttpParamAnnotations;

@HttpParamAnnotations.RequestUrl(
        urlKey = "MEDIA_LINK_MIC_APPLY_QUERY",
        builder = NvwaURLBuilder.class)
public class NWQueryApplyListRequest<E> extends NWLinkMicRequest<E> {

    @SerializedName("slot_ids")
    public String slot_ids;

    @SerializedName("page_token")
    public String page_token;

    @SerializedName("page_size")
    public String page_size;

}
