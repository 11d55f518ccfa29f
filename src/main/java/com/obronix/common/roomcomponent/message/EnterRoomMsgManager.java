/*
 * Sends the room-entry message over the long connection and replays it when needed. enterRoom
 * stores the params and callback, marks the user as entered, and sends only if the connection
 * reports itself connected. A replay happens in two cases: a successful UserConnectionEvent
 * arrives while entered is true, or the server reply counts as an internal error. Replays are
 * limited to one per 1000 ms unless the last attempt failed. leaveRoom clears entered, which stops
 * reconnect replays.
 */
package com.obronix.common.roomcomponent.message;

import android.os.SystemClock;

import com.wellara.conn.core.ConnMessage;
import com.wellara.conn.core.ConnectionObserver;
import com.wellara.conn.core.connection.ConnectionInfo;
import com.wellara.conn.core.handler.event.UserConnectionEvent;
import com.wellara.conn.message.send.SendCallback;
import com.wellara.conn.state.ConnectionState;
import com.wellara.facade.InKeConnFacade;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.core.third.ThirdLibFactory;
import com.obronix.common.roomcomponent.api.RoomCallback;
import com.obronix.common.roomcomponent.api.util.ConnErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterRoomMsgManager implements ConnectionObserver {

    private static final EnterRoomMsgManager instance = new EnterRoomMsgManager();

    public RoomCallback callback;
    /**
     * Set by every enterRoom call, even one that fails, and cleared only by leaveRoom; it gates
     * the reconnect replay in onUserEvent.
     */
    public volatile boolean entered = false;
    /**
     * elapsedRealtime of the last replay; only resendEnterRoom updates it, so the first enterRoom
     * call does not start the throttle window.
     */
    private volatile long lastSendTime = -1;
    /**
     * The last message sent. onUserEvent edits its "bd" object in place, so that edit stays for
     * every later replay.
     */
    private volatile JSONObject enterParams;
    /**
     * Null until the first enterRoom; set true when there is no connection or the send fails,
     * which lets the next replay skip the throttle.
     */
    private volatile Boolean enterFailed;

    private EnterRoomMsgManager() {
    }

    public static EnterRoomMsgManager getInstance() {
        return instance;
    }


    @Override
    public void onChannelActive() {

    }

    @Override
    public void onChannelInActive() {

    }

    @Override
    public void onConnectStart() {

    }

    @Override
    public void onConnectSuccess(ConnectionInfo connection, long costTime) {

    }

    @Override
    public void onConnectFailed(Throwable cause, long costTime) {

    }

    @Override
    public void onConnectCanceled(ConnectionInfo connection, long costTime) {

    }

    @Override
    public void onChannelRead(ConnMessage tcpMessage) {

    }

    @Override
    public void onUserEvent(Object evt) {
        if (evt instanceof UserConnectionEvent && ((UserConnectionEvent) evt).success) {
            if (entered) {
                IKLog.i("EnterRoomMsgManager", "用户在房间里，并且进房成功了，重新发送进房消息");
                try {
                    // If "bd" is missing, the JSONException is only printed and the replay below
                    // still goes out with the params unchanged.
                    enterParams.getJSONObject("bd").put("first", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.resendEnterRoom("userconnection reconnect");
            }
        }
    }

    @Override
    public void onExceptionCaught(Throwable cause) {

    }

    @Override
    public void onShutdown() {

    }

    /**
     * Synchronized so a reconnect and an internal-error reply check and update lastSendTime one at
     * a time. Example: last replay at 5000, trigger at 5600 with enterFailed false gives 600 <
     * 1000, so it is skipped; a trigger at 6200 goes through.
     */
    private synchronized void resendEnterRoom(String reason) {
        // 进房消息重发时间间隔不能小于1000ms
        long now = SystemClock.elapsedRealtime();
        if (now - lastSendTime < 1000 && !enterFailed) {
            return;
        }

        lastSendTime = now;
        IKLog.i("重新发送进房消息，reason: %s", reason);
        // Goes back through enterRoom, which resets enterFailed and reuses the stored callback, so
        // the original caller sees the result of every replay.
        enterRoom(enterParams, callback);
    }

    public void enterRoom(JSONObject params, RoomCallback roomCallback) {
        this.enterParams = params;
        this.enterFailed = false;
        this.entered = true;
        this.callback = roomCallback;
        ConnectionState connState = InKeConnFacade.getInstance().getLauncher().getConnectionState();
        // With no connected state, onFail(-1) runs at once and nothing is sent.
        if (connState == null || !connState.isConnected()) {
            this.enterFailed = true;
            if (roomCallback != null) {
                roomCallback.onFail(-1, new Throwable("长链接创建失败"));
            }
            return;
        }
        ThirdLibFactory.getInstance().getConnectionInterface().send(params, new SendCallback() {
            @Override
            public void onFail(int errorCode, Throwable cause) {
                IKLog.i("EnterRoomMsgManager", "enterRoom onFail 进房消息结果 >>> code=" + errorCode + " , cause= " + cause);
                enterFailed = true;
                if (roomCallback != null) {
                    roomCallback.onFail(errorCode, cause);
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                IKLog.i("EnterRoomMsgManager", "enterRoom onSuccess 进房消息结果 >>>  response= " + jsonObject);
                if (roomCallback != null) {
                    // onSuccess runs even for an internal-error reply, and a replay may then
                    // follow, so one callback can get several onSuccess calls.
                    roomCallback.onSuccess(jsonObject);
                }
                if (ConnErrorCode.isServerInternalError(jsonObject)) {
                    EnterRoomMsgManager.getInstance().resendEnterRoom("server internal error");
                }
            }
        });
    }

    /**
     * Only clears the flag; the stored params and callback stay, and a send already in flight
     * still reports to its callback.
     */
    public void leaveRoom() {
        this.entered = false;
    }
}
