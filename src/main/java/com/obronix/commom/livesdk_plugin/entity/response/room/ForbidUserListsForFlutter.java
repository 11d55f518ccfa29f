package com.obronix.commom.livesdk_plugin.entity.response.room;

import com.obronix.common.roomcomponent.api.entity.ForbidUserLists;

/**
 * The users forbidden to talk as Dart receives them.
 */
public class ForbidUserListsForFlutter extends ForbidUserLists<Object> {
}
