/*
 * Sends room traffic over the shared long connection, as JSON that Gson builds from a
 * ConnMessageEntity holding an event type, a room id and a payload. enterRoom stores the room id,
 * joins the message center, subscribes, and sends "c.jr" through EnterRoomMsgManager. On success
 * it starts a heartbeat timer whose period comes from the server's reply. sendMessage works only
 * while EnterRoomMsgManager reports entered. leaveRoom unsubscribes, sends "c.lr", removes the
 * state observer, clears the room id, stops the heartbeat and unregisters the keep-alive listener.
 * A single process-wide instance holds this state.
 */
package com.obronix.common.roomcomponent.connection;

import com.google.gson.Gson;
import com.wellara.conn.message.send.SendCallback;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.core.third.ThirdLibFactory;
import com.obronix.common.roomcomponent.api.ConnMessageEntity;
import com.obronix.common.roomcomponent.api.RoomCallback;
import com.obronix.common.roomcomponent.api.entity.EnterRoomResponseEntity;
import com.obronix.common.roomcomponent.api.parser.DefaultRoomMsgParser;
import com.obronix.common.roomcomponent.message.EnterRoomMsgManager;
import com.obronix.common.roomcomponent.message.listener.CommonRoomMsgListener;
import com.obronix.common.roomcomponent.message.observer.RoomMsgCenterManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomConnSendManager {

	/**
	 * Set by enterRoom and reset to empty by leaveRoom. It tags business messages and the
	 * heartbeat. volatile makes each write visible to threads that read it later, such as
	 * connection callbacks.
	 */
	private volatile String roomId = "";

	/**
	 * Created after a successful enter, stopped before it is replaced, and stopped on leave.
	 */
	private com.obronix.common.roomcomponent.room.heartbeat.HeartbeatTimer heartbeat;

	/**
	 * Created on the first enterRoom and then reused. It is registered on every enter and
	 * unregistered on every leave.
	 */
	private CommonRoomMsgListener keepAlive;

	private Gson gson = new Gson();

	private RoomConnSendManager() {

	}

	private static final RoomConnSendManager INSTANCE = new RoomConnSendManager();

	public static RoomConnSendManager getInstance() {
		return INSTANCE;
	}


	/**
	 * Until EnterRoomMsgManager reports entered, the message is dropped and roomCallback gets
	 * onFail(-1). It is tagged with the roomId stored by the last enterRoom. A JSONException is
	 * only printed, so the callback is not called in that case.
	 */
	public void sendMessage(String msgType, BaseDataEntity connModel, final RoomCallback roomCallback) {
		if (!EnterRoomMsgManager.getInstance().entered) {
			IKLog.d("RoomConnSendManager", "要发送业务消息，但是还没有成功进N入房间，抛弃这条消息  model: " + connModel + ", event=" + msgType);
			if (roomCallback != null) {
				roomCallback.onFail(-1, new Throwable("not in a room"));
			}
			return;
		}

		try {
			// The room id is the one stored by the last enterRoom, not one taken from the payload.
			ConnMessageEntity connMessageEntity = new ConnMessageEntity(new ConnMessageEntity.Broadcast(msgType), roomId,connModel);

			String sendJson = gson.toJson(connMessageEntity);

			IKLog.d("RoomConnSendManager", "发送长连接消息: sendJson = " + sendJson);

			// The connection's send takes a JSONObject, so the Gson string is parsed again here.
			// That parse is where a JSONException can arise.
			ThirdLibFactory.getInstance().getConnectionInterface().send(new JSONObject(sendJson), new SendCallback() {
				@Override
				public void onFail(int i, Throwable throwable) {
					IKLog.d("RoomConnSendManager", "send fail, code:" + i + ", cause: " + throwable);

					if (roomCallback != null) {
						roomCallback.onFail(i, throwable);
					}

				}

				@Override
				public void onSuccess(JSONObject jsonObject) {
					IKLog.d("RoomConnSendManager", "success, response:" + jsonObject);

					if (roomCallback != null) {
						roomCallback.onSuccess(jsonObject);
					}

				}
			});

		} catch (JSONException e) {
			e.printStackTrace();

		}

	}


	public void enterRoom(final ConnMessageEntity.EnterRoomEntity connModel, final RoomCallback roomCallback) {
		try {

			// The id must be stored first, because the joinRoom, subscribe and enter message below
			// all read it, and so does the heartbeat started from the success callback.
			roomId = connModel.room_id;
			RoomMsgCenterManager.getInstance().joinRoom(roomId);
			ThirdLibFactory.getInstance().getConnectionInterface().subscribe(roomId);

			ConnMessageEntity enterMessageEntity = new ConnMessageEntity(new ConnMessageEntity.Broadcast("c.jr"), roomId, connModel);

			String enterJson = gson.toJson(enterMessageEntity);
			IKLog.i("RoomConnSendManager", "enterRoom 进房消息请求 enterJson= " + enterJson);


			// The enter request goes through EnterRoomMsgManager rather than a plain send. Its
			// entered flag is the gate that sendMessage checks.
			EnterRoomMsgManager.getInstance().enterRoom(new JSONObject(enterJson), new RoomCallback() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					// The heartbeat starts only after the server accepts the enter, because its
					// period is read from that reply.
					startHeartbeat(connModel.uid, jsonObject);

					if (roomCallback != null) {
						roomCallback.onSuccess(jsonObject);
					}
				}

				@Override
				public void onFail(int code, Throwable throwable) {
					if (roomCallback != null) {
						roomCallback.onFail(code, throwable);
					}
				}
			});


			// Paired with the unRegisterConnStateObserver call in leaveRoom.
			ThirdLibFactory.getInstance().getConnectionInterface().registerConnStateObserver(EnterRoomMsgManager.getInstance());

			if (keepAlive == null) {
				keepAlive = new CommonRoomMsgListener();

			}
			// Called on every enter, including repeated ones, on the single reused listener.
			keepAlive.register();


		} catch (JSONException e) {
			e.printStackTrace();

		}

	}


	public void leaveRoom(ConnMessageEntity.LeaveRoomEntity connModel, final RoomCallback roomCallback) {
		// Uses the room id carried by connModel, not the stored roomId field.
		ThirdLibFactory.getInstance().getConnectionInterface().unsubscribe(connModel.room_id);

		EnterRoomMsgManager.getInstance().leaveRoom();


		try {
			ConnMessageEntity leaveRoomMessageEntity = new ConnMessageEntity(new ConnMessageEntity.Broadcast("c.lr"), connModel.room_id, connModel);
			String quitJson = gson.toJson(leaveRoomMessageEntity);
			IKLog.i("RoomConnSendManager", "leaveRoom 离开房间消息请求 quitJson= " + quitJson);
			ThirdLibFactory.getInstance().getConnectionInterface().send(new JSONObject(quitJson), new SendCallback() {
				@Override
				public void onFail(int code, Throwable throwable) {
					IKLog.w("RoomConnSendManager", "leaveRoom 离开房间消息发送失败, code: " + code);

					if (roomCallback != null) {
						roomCallback.onFail(code, throwable);
					}
				}

				@Override
				public void onSuccess(JSONObject jsonObject) {
					IKLog.d("RoomConnSendManager", "leaveRoom 离开房间消息回执: response= " + jsonObject);

					if (roomCallback != null) {
						roomCallback.onSuccess(jsonObject);
					}
				}
			});

			// This line is inside the try, so a JSONException while building the leave message
			// skips the observer removal.
			ThirdLibFactory.getInstance().getConnectionInterface().unRegisterConnStateObserver(EnterRoomMsgManager.getInstance());


		} catch (JSONException e) {
			e.printStackTrace();
		}


		// The cleanup from here on runs without waiting for the server's reply to "c.lr", and runs
		// even when building that message failed.
		roomId = "";

		RoomMsgCenterManager.getInstance().leaveRoom();

		if (heartbeat != null) {
			heartbeat.stop();
		}

		if (keepAlive != null) {
			keepAlive.unregister();
		}

	}




	/**
	 * Reads room_config.heartbeat from the enter reply. A parse failure or a missing config leaves
	 * the duration at 0, which skips the timer. Example: heartbeat 30 starts a timer with 30, the
	 * uid and the stored roomId. Heartbeat 1 or 0 starts nothing and leaves any running timer
	 * untouched.
	 */
	private void startHeartbeat(long uid, JSONObject response) {
		if (response == null) {
			return;
		}
		DefaultRoomMsgParser<EnterRoomResponseEntity> parser = new DefaultRoomMsgParser<>(EnterRoomResponseEntity.class);
		int heartbeatDuration = 0;
		try {
			EnterRoomResponseEntity responseEntity = parser.parse(response);
			if (responseEntity.room_config != null) {
				heartbeatDuration = responseEntity.room_config.heartbeat;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (heartbeatDuration <= 1) {
			return;
		}

		// The old timer is stopped so it does not keep running once its reference is overwritten.
		if (heartbeat != null) {
			heartbeat.stop();
		}
		heartbeat = new com.obronix.common.roomcomponent.room.heartbeat.HeartbeatTimer(heartbeatDuration, uid, roomId);
		heartbeat.start();

	}


}
