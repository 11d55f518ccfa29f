/*
 * Implements RoomService by delegation. Join, leave and message sends go to the
 * RoomConnSendManager singleton, while listener registration and the room id query go to
 * RoomMsgCenterManager.
 */
package com.obronix.common.roomcomponent.service;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.roomcomponent.api.ConnMessageEntity;
import com.obronix.common.roomcomponent.api.LiveRoomMsgListener;
import com.obronix.common.roomcomponent.api.RoomCallback;
import com.obronix.common.roomcomponent.api.RoomService;
import com.obronix.common.roomcomponent.connection.RoomConnSendManager;
import com.obronix.common.roomcomponent.message.observer.RoomMsgCenterManager;

public class RoomServiceImpl implements RoomService {

	@Override
	public void joinRoom(ConnMessageEntity.EnterRoomEntity param, RoomCallback roomCallback) {
		// The room must be joined here before sendConnectionMessage will deliver anything, because
		// sendMessage drops messages until the enter succeeds.
		RoomConnSendManager.getInstance().enterRoom(param,roomCallback);
	}

	@Override
	public void leaveRoom(ConnMessageEntity.LeaveRoomEntity param, RoomCallback roomCallback) {
		RoomConnSendManager.getInstance().leaveRoom(param,roomCallback);
	}

	@Override
	public void sendConnectionMessage(String msgType, BaseDataEntity param, RoomCallback roomCallback) {
		RoomConnSendManager.getInstance().sendMessage(msgType,param,roomCallback);
	}

	@Override
	public void registerRoomConnection(LiveRoomMsgListener listener) {
		// Listeners added here receive the pushes that the message center dispatches.
		// RoomManagementImpl adds and removes its moderation listeners through this pair of
		// methods.
		RoomMsgCenterManager.getInstance().addListener(listener);
	}

	@Override
	public void unRegisterRoomConnection(LiveRoomMsgListener listener) {
		RoomMsgCenterManager.getInstance().removeListener(listener);
	}

	@Override
	public String getRoomId() {
		// Read from the message center, which RoomConnSendManager.enterRoom joins with the entered
		// id and leaveRoom leaves.
		return RoomMsgCenterManager.getInstance().getRoomId();
	}
}
