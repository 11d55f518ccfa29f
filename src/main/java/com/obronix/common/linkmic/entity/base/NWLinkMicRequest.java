package com.obronix.common.linkmic.entity.base;

import com.obronix.common.network.api.NvwaExtraParamEntity;

/**
 * Base of the link-mic requests: the live they act on, plus the caller's extra value. The URL key
 * comes from each subclass's RequestUrl annotation.
 */
public class NWLinkMicRequest<E> extends NvwaExtraParamEntity<E> {

    public String live_id;
}
