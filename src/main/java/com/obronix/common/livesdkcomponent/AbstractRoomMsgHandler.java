/*
 * Routes room-connection messages to a single Listener. setListener stores the listener and
 * registers the handler with the room service. After that, the body text of each message whose
 * type equals getType is forwarded to the listener, and room destruction is passed on.
 */
package com.obronix.common.livesdkcomponent;

import com.wellara.core.framework.CoreFramework;
import com.obronix.common.roomcomponent.api.LiveRoomMsgListener;
import com.obronix.common.roomcomponent.api.MsgItemResEntity;
import com.obronix.common.roomcomponent.api.RoomService;

public abstract class AbstractRoomMsgHandler implements LiveRoomMsgListener {

    private Listener listener;

    /**
     * Looked up from the CoreFramework registry once, when the handler instance is built.
     */
    protected RoomService connectionInterface = CoreFramework.getInstance().getService(RoomService.class);

    protected boolean matchEventType(MsgItemResEntity result) {
        // getType must not return null, while a message with a null type simply does not match.
        return getType().equals(result.type);
    }

    public abstract boolean listenOnce();

    public abstract String getType();

    @Override
    public void onHandleMessage(String roomId, MsgItemResEntity result) {
        if (matchEventType(result)) {
            listener.onNewConnectionMsg(result.body.toString());
        }
        // This runs only when the type matched, so a listen-once handler unregisters after
        // the first message of its own type.
        if (this.listenOnce() && matchEventType(result)) {
            connectionInterface.unRegisterRoomConnection(this);
        }
    }

    @Override
    public void onHandleRoomDestroy(String roomId) {
        listener.onRoomDestroy();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        connectionInterface.registerRoomConnection(this);
    }

    public interface Listener {
        void onRoomDestroy();

        void onNewConnectionMsg(String data);
    }
}
