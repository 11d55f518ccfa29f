package com.obronix.commom.livesdk_plugin.entity.response.room;

import com.obronix.common.roomcomponent.api.entity.AdministratorLists;

/**
 * The room's administrators as Dart receives them.
 */
public class AdministratorListsForFlutter extends AdministratorLists<Object> {
}
