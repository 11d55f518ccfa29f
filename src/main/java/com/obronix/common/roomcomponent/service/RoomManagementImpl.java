/*
 * Runs room moderation over the long connection: granting or revoking administrators, muting or
 * unmuting, and kicking or unkicking. Each request sets opType on the caller's param object, with
 * 1 for the action and 2 for its reversal, then sends it through RoomConnSendManager under a
 * shared event name. The reply's "b.err" decides the outcome. A value of 0 deserializes the first
 * "ms" item's "bd" into the caller's class, and anything else becomes an NvwaError. Server pushes
 * about these actions reach caller listeners held one per kind in fields, so registering again
 * replaces the old listener. List queries build repositories, and fetchRoomInfo goes through the
 * RoomService obtained from CoreFramework.
 */
package com.obronix.common.roomcomponent.service;

import android.text.TextUtils;

import com.wellara.core.framework.CoreFramework;
import com.obronix.common.baselibcomponent.dispatcher.CallbackDispatcher;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.GsonManager;
import com.obronix.common.roomcomponent.api.ConnMessageEntity;
import com.obronix.common.roomcomponent.api.LiveRoomMsgListener;
import com.obronix.common.roomcomponent.api.MsgItemResEntity;
import com.obronix.common.roomcomponent.api.RoomCallback;
import com.obronix.common.roomcomponent.api.RoomManagementService;
import com.obronix.common.roomcomponent.api.RoomMsgEntityCallback;
import com.obronix.common.roomcomponent.api.RoomService;
import com.obronix.common.roomcomponent.api.entity.AdministratorLists;
import com.obronix.common.roomcomponent.api.entity.ForbidTalkConnEntity;
import com.obronix.common.roomcomponent.api.entity.ForbidTalkResultEntity;
import com.obronix.common.roomcomponent.api.entity.ForbidUserLists;
import com.obronix.common.roomcomponent.api.entity.GetRoomAllInfoParam;
import com.obronix.common.roomcomponent.api.entity.KickOutConnEntity;
import com.obronix.common.roomcomponent.api.entity.KickOutResultEntity;
import com.obronix.common.roomcomponent.api.entity.LiveRoomEntity;
import com.obronix.common.roomcomponent.api.entity.SetUpAdministratorsConnEntity;
import com.obronix.common.roomcomponent.api.entity.SetUpAdministratorsResultEntity;
import com.obronix.common.roomcomponent.api.listener.AdministratorsListener;
import com.obronix.common.roomcomponent.api.listener.ForbidConnListener;
import com.obronix.common.roomcomponent.api.listener.ForbidTalkResultListener;
import com.obronix.common.roomcomponent.api.listener.ForbidUserListsListener;
import com.obronix.common.roomcomponent.api.listener.GetAllRoomInfoListener;
import com.obronix.common.roomcomponent.api.listener.KickOutConnListener;
import com.obronix.common.roomcomponent.api.listener.KickOutResultListener;
import com.obronix.common.roomcomponent.api.listener.SetUpAdministratorsConnListener;
import com.obronix.common.roomcomponent.api.listener.SetUpAdministratorsResultListener;
import com.obronix.common.roomcomponent.connection.RoomConnSendManager;
import com.obronix.common.roomcomponent.repository.ForbidListsRepository;
import com.obronix.common.roomcomponent.repository.GetUnForbidListsDataSource;
import com.obronix.common.roomcomponent.repository.ManagerListsDataSource;
import com.obronix.common.roomcomponent.repository.ManagerListsRepository;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomManagementImpl implements RoomManagementService {

	/**
	 * Each of these three fields holds the listener from the latest register call of its kind, so
	 * the next call can unregister it.
	 */
	private LiveRoomMsgListener administratorsConnListener;
	private LiveRoomMsgListener forbidTalkConnListener;
	private LiveRoomMsgListener kickOutConnListener;

	/**
	 * Builds an error from b.err and the message in b.c. When the reply is null, "b" is missing or
	 * err is 0, it falls back to (-1, ""). Example: {"b":{"err":5,"c":"x"}} gives (5, "x"), while
	 * {"b":{}} gives (-1, "").
	 */
	private NvwaError toNvwaError(JSONObject jsonObject){
		if(jsonObject == null || jsonObject.optJSONObject("b") == null
				|| jsonObject.optJSONObject("b").optInt("err") == 0){
			return new NvwaError(-1,"");
		}
		return new NvwaError(jsonObject.optJSONObject("b").optInt("err"),jsonObject.optJSONObject("b").optString("c"));
	}

	/**
	 * A missing err also reads as 0 through optInt, so {"b":{}} counts as success. A null reply or
	 * a reply without "b" does not.
	 */
	private boolean isResultOk(JSONObject jsonObject){
		return jsonObject != null && jsonObject.optJSONObject("b") != null && jsonObject.optJSONObject("b").optInt("err") == 0;
	}

	/**
	 * The payload is the "bd" object of the first element of "ms". Later elements are ignored.
	 * Without "ms", an item or its "bd" an empty object is returned, which deserializes to a
	 * result with default fields.
	 */
	private JSONObject extractResultData(JSONObject jsonObject){
		JSONArray ms = jsonObject.optJSONArray("ms");
		JSONObject bd = ms == null || ms.optJSONObject(0) == null ? null : ms.optJSONObject(0).optJSONObject("bd");
		return bd == null ? new JSONObject() : bd;
	}

	@Override
	public <T extends LiveRoomEntity> void fetchRoomInfo(GetRoomAllInfoParam param, Class<T> tClass, final GetAllRoomInfoListener<T> listener) {
		// Sent with the event "c.flri". The callback is built with tClass and hands back a T, so
		// no b.err check is made here. A failure maps its code and throwable message straight to
		// an NvwaError.
		CoreFramework.getInstance().getService(RoomService.class).sendConnectionMessage("c.flri", param,new RoomMsgEntityCallback<T>(tClass) {
			@Override
			public void onSuccess(T t) {
				listener.onNewData(t);
			}

			@Override
			public void onFail(int code, Throwable throwable) {
				listener.onError(new NvwaError(code,throwable.getMessage()));
			}
		});
	}

	@Override
	public <T extends SetUpAdministratorsResultEntity> void setUpAdministrator(ConnMessageEntity.SetUpAdministratorParamEntity param,
																			   final Class<T> resultClaz, final SetUpAdministratorsResultListener<T> listener) {
		// Modifies the caller's param in place. cancelAdministrator sends the same "c.ram" event
		// with 2.
		param.opType = 1;
		// If the room has not been entered, sendMessage drops this and the listener gets
		// onError(-1).
		RoomConnSendManager.getInstance().sendMessage("c.ram", param, new RoomCallback() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// A reply that arrives can still carry a server error in b.err, so a successful
				// send is not a successful operation.
				if(!isResultOk(jsonObject)){
					NvwaError error = toNvwaError(jsonObject);
					listener.onError(error);
					return;
				}
				// If ms[0].bd is absent, the listener receives an instance with default fields
				// rather than an error.
				T t = GsonManager.getInstance().fromJson(extractResultData(jsonObject).toString(),resultClaz);
				listener.onNewData(t);
			}

			@Override
			public void onFail(int code, Throwable throwable) {
				// A failure with a null throwable is not forwarded, so the listener gets no
				// callback for it.
				if(throwable != null) {
					listener.onError(new NvwaError(code, throwable.getMessage()));
				}
			}
		});
	}

	@Override
	public <T extends SetUpAdministratorsResultEntity> void cancelAdministrator(ConnMessageEntity.SetUpAdministratorParamEntity param,
																				final Class<T> resultClaz, final SetUpAdministratorsResultListener<T> listener) {
		// Value 2 selects the reversal of setUpAdministrator on the same "c.ram" event. The rest
		// of the flow is identical.
		param.opType = 2;
		RoomConnSendManager.getInstance().sendMessage("c.ram", param, new RoomCallback() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if(!isResultOk(jsonObject)){
					NvwaError error = toNvwaError(jsonObject);
					listener.onError(error);
					return;
				}
				T t = GsonManager.getInstance().fromJson(extractResultData(jsonObject).toString(), resultClaz);
				listener.onNewData(t);
			}

			@Override
			public void onFail(int code, Throwable throwable) {
				if(throwable != null) {
					listener.onError(new NvwaError(code, throwable.getMessage()));
				}
			}
		});
	}

	@Override
	public <T extends AdministratorLists> void getAdministrators(String roomId,final Class<T> resultClaz, AdministratorsListener listener) {
		// Only construction and setDispatcher happen here. The repository lives in a local
		// variable and is not stored by this class.
		ManagerListsRepository<T> repository = new ManagerListsRepository<>(roomId,new ManagerListsDataSource<>(resultClaz),resultClaz);
		repository.setDispatcher(new CallbackDispatcher<>(listener));
	}

	@Override
	public void registerAdministratorsConnListener(final SetUpAdministratorsConnListener listener) {
		// Each call removes the listener added by the previous call through unRegisterRoomConnection,
		// so each push is delivered once.
		administratorsConnListener = replaceRoomConnection(administratorsConnListener, new LiveRoomMsgListener() {
			@Override
			public void onHandleMessage(String roomId, MsgItemResEntity msgItemResEntity) {
				// A push without a body is skipped. A body whose string form is empty is also
				// ignored before Gson parses it.
				if (msgItemResEntity.body == null) {
					return;
				}
				if (!TextUtils.isEmpty(msgItemResEntity.body.toString())) {
					SetUpAdministratorsConnEntity entity = GsonManager.getInstance().fromJson(msgItemResEntity.body.toString(),SetUpAdministratorsConnEntity.class);
					// Only these two types reach the listener. A push of any other type is parsed
					// and then dropped.
					if(msgItemResEntity.type.equals("cr.n.ram")){
						listener.onNewData(false,entity);
					}else if(msgItemResEntity.type.equals("cr.c.ram")){
						listener.onNewData(true,entity);
					}
				}
			}

			// Room destruction is not passed on to the caller's listener.
			@Override
			public void onHandleRoomDestroy(String roomId) {

			}
		});
	}

	@Override
	public <T extends ForbidTalkResultEntity> void forbidTalk(ConnMessageEntity.ForbidParamEntity param, final Class<T> resultClaz, final ForbidTalkResultListener<T> listener) {
		// Mute and unmute share "c.cf", with 1 here and 2 in unForbidTalk. Replies go through the
		// same err check and bd extraction as the administrator calls.
		param.opType = 1;
		RoomConnSendManager.getInstance().sendMessage("c.cf", param, new RoomCallback() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if(!isResultOk(jsonObject)){
					NvwaError error = toNvwaError(jsonObject);
					listener.onError(error);
					return;
				}
				T t = GsonManager.getInstance().fromJson(extractResultData(jsonObject).toString(), resultClaz);
				listener.onNewData(t);
			}

			@Override
			public void onFail(int code, Throwable throwable) {
				if(throwable != null) {
					listener.onError(new NvwaError(code, throwable.getMessage()));
				}
			}
		});
	}

	@Override
	public <T extends ForbidTalkResultEntity> void unForbidTalk(ConnMessageEntity.ForbidParamEntity param, final Class<T> resultClaz,
																final ForbidTalkResultListener<T> listener) {
		// Value 2 selects the reversal of forbidTalk on "c.cf".
		param.opType = 2;
		RoomConnSendManager.getInstance().sendMessage("c.cf", param, new RoomCallback() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if(!isResultOk(jsonObject)){
					NvwaError error = toNvwaError(jsonObject);
					listener.onError(error);
					return;
				}
				T t = GsonManager.getInstance().fromJson(extractResultData(jsonObject).toString(), resultClaz);
				listener.onNewData(t);
			}

			@Override
			public void onFail(int code, Throwable throwable) {
				if(throwable != null) {
					listener.onError(new NvwaError(code, throwable.getMessage()));
				}
			}
		});
	}

	@Override
	public void registerForbidTalkConnListener(final ForbidConnListener listener) {
		// Same pattern as the administrator listener: "cr.n.cf" gives false, "cr.c.cf" gives true,
		// and the previous call's listener is removed.
		forbidTalkConnListener = replaceRoomConnection(forbidTalkConnListener, new LiveRoomMsgListener() {
			@Override
			public void onHandleMessage(String roomId, MsgItemResEntity msgItemResEntity) {
				if (msgItemResEntity.body == null) {
					return;
				}
				if (!TextUtils.isEmpty(msgItemResEntity.body.toString())) {
					ForbidTalkConnEntity entity = GsonManager.getInstance().fromJson(msgItemResEntity.body.toString(),ForbidTalkConnEntity.class);
					if(msgItemResEntity.type.equals("cr.n.cf")){
						listener.onNewData(false,entity);
					}else if(msgItemResEntity.type.equals("cr.c.cf")){
						listener.onNewData(true,entity);
					}
				}
			}

			@Override
			public void onHandleRoomDestroy(String roomId) {

			}
		});
	}

	@Override
	public <T extends KickOutResultEntity> void kickOut(ConnMessageEntity.KickOutParamEntity param, final Class<T> resultClaz, final KickOutResultListener<T> listener) {
		// Kick and unkick share "c.kick", with 1 here and 2 in unKickOut.
		param.opType = 1;
		RoomConnSendManager.getInstance().sendMessage("c.kick", param, new RoomCallback() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if(!isResultOk(jsonObject)){
					NvwaError error = toNvwaError(jsonObject);
					listener.onError(error);
					return;
				}
				T kickOutResultEntity = GsonManager.getInstance().fromJson(extractResultData(jsonObject).toString(),resultClaz);
				listener.onNewData(kickOutResultEntity);
			}

			@Override
			public void onFail(int code, Throwable throwable) {
				if(throwable != null) {
					listener.onError(new NvwaError(code, throwable.getMessage()));
				}
			}
		});
	}

	@Override
	public <T extends KickOutResultEntity> void unKickOut(ConnMessageEntity.KickOutParamEntity param,
														  final Class<T> resultClaz, final KickOutResultListener<T> listener) {
		// Value 2 selects the reversal of kickOut on "c.kick".
		param.opType = 2;
		RoomConnSendManager.getInstance().sendMessage("c.kick", param, new RoomCallback() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if(!isResultOk(jsonObject)){
					NvwaError error = toNvwaError(jsonObject);
					listener.onError(error);
					return;
				}
				T entity = GsonManager.getInstance().fromJson(extractResultData(jsonObject).toString(),resultClaz);
				listener.onNewData(entity);
			}

			@Override
			public void onFail(int code, Throwable throwable) {
				if(throwable != null) {
					listener.onError(new NvwaError(code, throwable.getMessage()));
				}
			}
		});
	}

	@Override
	public void registerKickOutConnListener(final KickOutConnListener listener) {
		// "cr.n.kick" gives false and "cr.c.kick" gives true. Each call replaces the previous
		// call's listener.
		kickOutConnListener = replaceRoomConnection(kickOutConnListener, new LiveRoomMsgListener() {
			@Override
			public void onHandleMessage(String roomId, MsgItemResEntity msgItemResEntity) {
				if (msgItemResEntity.body == null) {
					return;
				}
				if (!TextUtils.isEmpty(msgItemResEntity.body.toString())) {
					KickOutConnEntity entity = GsonManager.getInstance().fromJson(msgItemResEntity.body.toString(),KickOutConnEntity.class);
					if(msgItemResEntity.type.equals("cr.n.kick")){
						listener.onNewData(false,entity);
					}else if(msgItemResEntity.type.equals("cr.c.kick")){
						listener.onNewData(true,entity);
					}
				}
			}

			@Override
			public void onHandleRoomDestroy(String roomId) {

			}
		});
	}

	@Override
	public <T extends ForbidUserLists> void getForbidUsers(String roomId, Class<T> resultClaz, ForbidUserListsListener listener) {
		// Same shape as getAdministrators, using ForbidListsRepository with
		// GetUnForbidListsDataSource. The repository is not stored either.
		ForbidListsRepository<T> repository = new ForbidListsRepository<>(roomId,new GetUnForbidListsDataSource<>(resultClaz),resultClaz);
		repository.setDispatcher(new CallbackDispatcher<>(listener));
	}

	/** Unregisters the previous listener, if any, registers the new one and returns it. */
	private static LiveRoomMsgListener replaceRoomConnection(LiveRoomMsgListener previous, LiveRoomMsgListener listener) {
		// The RoomService is looked up from CoreFramework on every call.
		RoomService roomService = CoreFramework.getInstance().getService(RoomService.class);
		if (previous != null) {
			roomService.unRegisterRoomConnection(previous);
		}
		// Adding the new listener only after the old one is removed keeps at most one registration
		// per field through this path.
		roomService.registerRoomConnection(listener);
		return listener;
	}

}
