package com.obronix.common.pubchats;

import e.b.a.b.c_2;

import com.obronix.common.pubchats.service.PubChatsServiceImpl;

/**
 * Wraps an already-built service; getImpl always returns that same object and never a new one.
 */
public final class PubChatsServiceProvider implements c_2 {
    private final PubChatsServiceImpl delegate;

    public PubChatsServiceProvider(PubChatsServiceImpl delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object getImpl() {
        return this.delegate;
    }
}
