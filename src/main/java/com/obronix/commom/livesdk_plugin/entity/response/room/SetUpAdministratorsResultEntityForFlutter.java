package com.obronix.commom.livesdk_plugin.entity.response.room;

import com.obronix.common.roomcomponent.api.entity.SetUpAdministratorsResultEntity;

/**
 * An administrator set up or cancelled, as Dart receives it.
 */
public class SetUpAdministratorsResultEntityForFlutter extends SetUpAdministratorsResultEntity<Object> {
}
