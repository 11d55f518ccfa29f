package com.obronix.commom.livesdk_plugin.entity.response;

import com.obronix.common.livesdkcomponent.entity.PrepareLiveEntity;

/**
 * The prepared live as Dart receives it, with the preview's texture.
 */
public class PrepareLiveEntityForFlutter extends PrepareLiveEntity<Object> {

    /** The Flutter texture the stream shows in. */
    public Long texture_id;
}
