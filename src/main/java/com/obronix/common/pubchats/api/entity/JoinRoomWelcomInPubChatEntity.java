package com.obronix.common.pubchats.api.entity;

/** A welcome to a user coming into the room ("c.welcome"). */
public class JoinRoomWelcomInPubChatEntity extends GoInRoomMessageEntity {
}
