package com.obronix.commom.livesdk_plugin.entity.response.room;

import com.obronix.common.roomcomponent.api.entity.KickOutResultEntity;

/**
 * A kick-out or its undoing, as Dart receives it.
 */
public class KickOutResultEntityForFlutter extends KickOutResultEntity<Object> {
}
