/*
 * Adapts an already built PubChatsServiceImpl to ImplProvider: getImpl returns the instance passed
 * to the constructor on every call, with no lazy creation.
 */
package com.obronix.common.pubchats;

import component.framework.core.service.ImplProvider;

import com.obronix.common.pubchats.service.PubChatsServiceImpl;

public final class PubChatsServiceProvider implements ImplProvider {
    private final PubChatsServiceImpl delegate;

    public PubChatsServiceProvider(PubChatsServiceImpl delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object getImpl() {
        return this.delegate;
    }
}
