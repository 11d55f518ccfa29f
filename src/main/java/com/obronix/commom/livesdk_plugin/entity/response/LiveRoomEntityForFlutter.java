package com.obronix.commom.livesdk_plugin.entity.response;

import com.google.gson.JsonElement;
import com.obronix.common.roomcomponent.api.entity.LiveRoomEntity;

/**
 * The room entered as Dart receives it, with the texture it plays in.
 */
public class LiveRoomEntityForFlutter extends LiveRoomEntity<Object, JsonElement> {

    /** The Flutter texture the stream shows in. */
    public Long texture_id;
}
