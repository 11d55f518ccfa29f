/*
 * Listens for room messages of type "nvwa.cr.c.rc", parses their body into RoomConfigEntity and
 * passes its heartbeat value to HeartbeatTimer. register and unregister attach and detach the
 * listener through RoomService.
 */
package com.obronix.common.roomcomponent.message.listener;

import com.wellara.core.framework.CoreFramework;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.utils.GsonManager;
import com.obronix.common.roomcomponent.api.LiveRoomMsgListener;
import com.obronix.common.roomcomponent.api.MsgItemResEntity;
import com.obronix.common.roomcomponent.api.RoomService;
import com.obronix.common.roomcomponent.api.entity.RoomConfigEntity;
import com.obronix.common.roomcomponent.room.heartbeat.HeartbeatTimer;

public class CommonRoomMsgListener implements LiveRoomMsgListener {

    /**
     * Makes register idempotent; unregister calls through to RoomService even when this flag is
     * false.
     */
    private boolean registered;

    public void register() {
        if (registered) {
            return;
        }
        CoreFramework.getInstance().getService(RoomService.class).registerRoomConnection(this);
        registered = true;
    }

    public void unregister() {
        registered = false;
        CoreFramework.getInstance().getService(RoomService.class).unRegisterRoomConnection(this);
    }

    @Override
    public void onHandleMessage(String event, MsgItemResEntity msg) {
        if ("nvwa.cr.c.rc".equals(msg.type)) {
            try {
                // The body is turned back into a string and parsed with Gson. Any exception,
                // including one from a null body, is logged and not rethrown, so a bad config
                // message does not reach the caller.
                RoomConfigEntity configEntity = GsonManager.getInstance().fromJson(msg.body.toString(), RoomConfigEntity.class);
                // The heartbeat is updated only when both the entity and its room_config parsed to
                // non-null.
                if (configEntity != null && configEntity.room_config != null) {
                    HeartbeatTimer.updateHeartbeat(configEntity.room_config.heartbeat);
                }
            } catch (Exception e) {
                IKLog.e("CommonRoomMsgListener", "message type:nvwa.cr.c.rc---error:" + e.getMessage());
            }
        }
    }

    @Override
    public void onHandleRoomDestroy(String roomId) {
        // no default implementation.
    }
}
