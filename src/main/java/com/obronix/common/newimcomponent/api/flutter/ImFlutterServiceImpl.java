/*
 * Adds registerFlutterContentType to the IM service; it maps a content type number to the
 * NwFlutterContentWrapper class in the ContentTypeRegistry singleton.
 */
package com.obronix.common.newimcomponent.api.flutter;

import com.obronix.common.newimcomponent.impl.NvwaImServiceImpl;
import com.obronix.common.newimcomponent.internal.ContentTypeRegistry;

public class ImFlutterServiceImpl extends NvwaImServiceImpl implements NvwaImFlutterService {

    @Override
    public void registerFlutterContentType(int contentType) {
        ContentTypeRegistry.getInstance().registerContentType(contentType, NwFlutterContentWrapper.class);
    }
}
