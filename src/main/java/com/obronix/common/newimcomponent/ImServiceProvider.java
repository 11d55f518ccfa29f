/*
 * An ImplProvider whose getImpl returns, on each call, the NvwaImService instance passed to its
 * constructor.
 */
package com.obronix.common.newimcomponent;

import com.obronix.common.newimcomponent.api.NvwaImService;

import component.framework.core.service.ImplProvider;

public final class ImServiceProvider implements ImplProvider {

    private final NvwaImService service;


    public ImServiceProvider(NvwaImService service) {
        this.service = service;
    }

    @Override
    public final Object getImpl() {
        return service;
    }
}
