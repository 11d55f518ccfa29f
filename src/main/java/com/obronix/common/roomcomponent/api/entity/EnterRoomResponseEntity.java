package com.obronix.common.roomcomponent.api.entity;

/** The body of the reply to "c.jr": the room's settings. */
public class EnterRoomResponseEntity extends RoomConfigEntity {
}
