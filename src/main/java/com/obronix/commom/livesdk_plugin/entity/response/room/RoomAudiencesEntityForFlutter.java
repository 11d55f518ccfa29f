package com.obronix.commom.livesdk_plugin.entity.response.room;

import com.obronix.common.livesdkcomponent.live.RoomAudiencesEntity;

/**
 * The room's audience count as Dart receives it.
 */
public class RoomAudiencesEntityForFlutter extends RoomAudiencesEntity<Object> {
}
