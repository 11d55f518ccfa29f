package com.obronix.common.streamcomponent;

import com.obronix.common.streamcomponent.api.LiveStreamService;

import core.component.app.service.ServiceProvider;

/**
 * Hands the registry the same LiveStreamService instance on every getImpl call, never a new one.
 */
public final class LiveStreamProvider implements ServiceProvider {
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
