package com.obronix.commom.livesdk_plugin.entity.response.room;

import com.obronix.common.roomcomponent.api.entity.ForbidTalkResultEntity;

/**
 * A forbid or unforbid done, as Dart receives it.
 */
public class ForbidTalkResultEntityForFlutter extends ForbidTalkResultEntity<Object> {
}
