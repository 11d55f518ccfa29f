package com.obronix.common.roomcomponent.api.entity;

import com.google.gson.annotations.SerializedName;

/** A room's settings, as the enter reply and the push "nvwa.cr.c.rc" carry them. */
public class RoomConfigEntity {

    @SerializedName("room_config")
    public RoomConfig room_config;

    public static class RoomConfig {
        /** The room heartbeat's interval, in seconds; 1 or less: none. */
        @SerializedName("heartbeat")
        public int heartbeat;
    }
}
