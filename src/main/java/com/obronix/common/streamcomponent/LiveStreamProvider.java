/*
 * Adapts a LiveStreamService that was built elsewhere to the ImplProvider contract, so a registry
 * can hand out that same instance through getImpl.
 */
package com.obronix.common.streamcomponent;

import com.obronix.common.streamcomponent.api.LiveStreamService;

import component.framework.core.service.ImplProvider;

public final class LiveStreamProvider implements ImplProvider {
    private final LiveStreamService service;

    public LiveStreamProvider(LiveStreamService service) {
        this.service = service;
    }

    @Override
    public final Object getImpl() {
        LiveStreamService impl = this.service;
        return impl;
    }
}
