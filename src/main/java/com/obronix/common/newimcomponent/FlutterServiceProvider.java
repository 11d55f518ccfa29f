/*
 * An ImplProvider for the service framework whose getImpl returns, on each call, the
 * NvwaImFlutterService instance given at construction.
 */
package com.obronix.common.newimcomponent;

import com.obronix.common.newimcomponent.api.flutter.NvwaImFlutterService;

import component.framework.core.service.ImplProvider;

public final class FlutterServiceProvider implements ImplProvider {

    private final NvwaImFlutterService service;


    public FlutterServiceProvider(NvwaImFlutterService service) {
        this.service = service;
    }

    @Override
    public final Object getImpl() {
        return service;
    }
}
