/*
 * Bridges a Flutter method channel to the live SDK's room features: muting, removing and restoring
 * users, granting and revoking administrator rights, listing administrators and muted users, and
 * loading room info. The constructor registers one handler per channel method name with the shared
 * MethodHandlerRegistry. It then subscribes to the SDK's room events and pushes them back to Dart
 * through LiveSdkDelegate.invokeFlutterMethod. Every request and event follows the same path: read
 * the arguments, call an SDK service with a result class and a listener, put the JSON reply under
 * "data" in a result map, and post the delivery through MainThreadRunner.
 */
package com.obronix.commom.livesdk_plugin.room;

import static com.obronix.commom.livesdk_plugin.entity.ResultMapFactory.newErrorResultMap;
import static com.obronix.commom.livesdk_plugin.entity.ResultMapFactory.newResultMap;
import static com.obronix.commom.livesdk_plugin.util.MethodCallArgs.getLongArgument;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obronix.commom.livesdk_plugin.LiveSdkDelegate;
import com.obronix.commom.livesdk_plugin.MethodHandlerRegistry;
import com.obronix.commom.livesdk_plugin.entity.response.LiveRoomEntityForFlutter;
import com.obronix.commom.livesdk_plugin.entity.response.room.AdministratorListsForFlutter;
import com.obronix.commom.livesdk_plugin.entity.response.room.ForbidTalkResultEntityForFlutter;
import com.obronix.commom.livesdk_plugin.entity.response.room.ForbidUserListsForFlutter;
import com.obronix.commom.livesdk_plugin.entity.response.room.KickOutResultEntityForFlutter;
import com.obronix.commom.livesdk_plugin.entity.response.room.RoomAudiencesEntityForFlutter;
import com.obronix.commom.livesdk_plugin.entity.response.room.SetUpAdministratorsResultEntityForFlutter;
import com.obronix.commom.livesdk_plugin.util.MainThreadRunner;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.livesdkcomponent.LiveSdkManager;
import com.obronix.common.livesdkcomponent.listener.RoomAudiencesListener;
import com.obronix.common.roomcomponent.api.ConnMessageEntity;
import com.obronix.common.roomcomponent.api.entity.ForbidTalkConnEntity;
import com.obronix.common.roomcomponent.api.entity.GetRoomAllInfoParam;
import com.obronix.common.roomcomponent.api.entity.KickOutConnEntity;
import com.obronix.common.roomcomponent.api.entity.SetUpAdministratorsConnEntity;
import com.obronix.common.roomcomponent.api.listener.AdministratorsListener;
import com.obronix.common.roomcomponent.api.listener.ForbidConnListener;
import com.obronix.common.roomcomponent.api.listener.ForbidTalkResultListener;
import com.obronix.common.roomcomponent.api.listener.ForbidUserListsListener;
import com.obronix.common.roomcomponent.api.listener.GetAllRoomInfoListener;
import com.obronix.common.roomcomponent.api.listener.KickOutConnListener;
import com.obronix.common.roomcomponent.api.listener.KickOutResultListener;
import com.obronix.common.roomcomponent.api.listener.SetUpAdministratorsConnListener;
import com.obronix.common.roomcomponent.api.listener.SetUpAdministratorsResultListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * Holds no room state of its own. All data arrives in MethodCall arguments or SDK callbacks and
 * leaves in the Map passed to a Result or to invokeFlutterMethod, so handlers do not depend on one
 * another or on call order.
 */
public class RoomChannelHandler {
    /**
     * Registry that the constructor fills. After construction it is not read again.
     */
    private MethodHandlerRegistry channel;

    /**
     * Building an instance is enough to wire everything: handlers are registered and SDK listeners
     * are attached before the constructor returns. No separate start call is needed.
     */
    public RoomChannelHandler(MethodHandlerRegistry channel) {
        this.channel = channel;
        registerMethodHandlers();
    }

    /**
     * Each lambda forwards the untouched MethodCall and Result to a private method. The string key
     * is the method name the Dart side must use. Renaming a key here breaks the Dart caller
     * without any compile error.
     */
    private void registerMethodHandlers() {
        channel.registerHandler("fetchRoomInfo", (call, result) -> fetchRoomInfo(call, result));
        channel.registerHandler("forbidTalk", (call, result) -> forbidTalk(call, result));
        channel.registerHandler("unForbidTalk", (call, result) -> unForbidTalk(call, result));
        channel.registerHandler("kickOut", (call, result) -> kickOut(call, result));
        channel.registerHandler("unKickOut", (call, result) -> unKickOut(call, result));
        channel.registerHandler("setUpAdministrator", (call, result) -> setUpAdministrator(call, result));
        channel.registerHandler("cancelAdministrator", (call, result) -> cancelAdministrator(call, result));
        channel.registerHandler("getAdministrators", (call, result) -> getAdministrators(call, result));
        channel.registerHandler("getForbidUsers", (call, result) -> getForbidUsers(call, result));

        // Runs after the handlers are in place, so the SDK event subscriptions start during
        // construction together with the request handlers.
        registerRoomListeners();
    }

    /**
     * Subscribes four SDK listeners: audience count, removal, mute and administrator changes. Each
     * one forwards to its own fixed Flutter callback name. Success and failure share that name,
     * and Dart tells them apart by the shape of the map from newResultMap or newErrorResultMap.
     */
    private void registerRoomListeners() {
        // Registered with RoomAudiencesEntityForFlutter.class so the SDK builds that type for
        // onNewData. Only its count field is forwarded to Dart.
        LiveSdkManager.getInstance().getLiveSdkService()
                .registerRoomAudiencesChangeListener(RoomAudiencesEntityForFlutter.class,
                        new RoomAudiencesListener<RoomAudiencesEntityForFlutter>() {
                            @Override
                            public void onNewData(final RoomAudiencesEntityForFlutter entity) {
                                // entity.toJson() is called here without a null check, so a null
                                // entity would throw here, before any map is built.
                                Log.d("RoomManagerHelper", "onNewData() RoomAudiencesEntity= " + entity.toJson());
                                final Map<String, Object> resultMap = newResultMap();
                                // Wraps the count in a fresh JsonObject and stores it as a JSON
                                // string, not a nested map. For example, entity.count = 12 gives
                                // data = "{\"count\":12}", and Dart must decode that string.
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("count",entity.count);
                                resultMap.put("data",jsonObject.toString());
                                // resultMap is final and filled completely before posting, so the
                                // Runnable only reads it when it later calls invokeFlutterMethod.
                                MainThreadRunner.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                LiveSdkDelegate.getInstance()
                                                        .invokeFlutterMethod("registerRoomAudiencesChangeCallback", resultMap);
                                            }
                                        }
                                );
                            }

                            @Override
                            public void onError(final NvwaError error) {
                                // Unlike the request handlers, this error path logs and builds the
                                // error map inside the posted Runnable, so that work happens when
                                // the runner executes it and not on the callback's thread.
                                MainThreadRunner.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.e("RoomManagerHelper", "onError() errorCode= " + error.errorCode + ", error.errorMessage= " + error.errorMessage);
                                                // newErrorResultMap carries the SDK's errorCode and
                                                // errorMessage. Dart receives it on the same
                                                // "registerRoomAudiencesChangeCallback" name as
                                                // normal data.
                                                Map<String, Object> stringObjectMap = newErrorResultMap(error.errorCode,error.errorMessage);
                                                LiveSdkDelegate.getInstance()
                                                        .invokeFlutterMethod("registerRoomAudiencesChangeCallback", stringObjectMap);
                                            }
                                        }
                                );
                            }
                        });

        //register kick out message callback
        LiveSdkManager.getInstance().getRoomManagementService().registerKickOutConnListener(
                new KickOutConnListener<JsonElement>() {

                    // Receives removal events for this room. The generic JsonElement lets the
                    // message payload stay raw JSON until toJson serialises the whole entity.
                    @Override
                    public void onNewData(boolean isBroadcast, KickOutConnEntity<JsonElement> result) {
                        Log.d("RoomManagerHelper", "监听 踢人 isBroadcast = " + isBroadcast);
                        // The try covers building the map, mutating the entity, serialising and
                        // posting. If any of these throws, the stack trace is printed and Dart
                        // gets no callback for this event.
                        try {
                            final Map<String, Object> resultMap = newResultMap();
                            // Writes the isBroadcast flag into the entity before serialising, so
                            // it reaches Dart inside the JSON under that field and not as a
                            // separate map key.
                            result.isOnlyJustForMe = isBroadcast;
                            // Stores the entity as a JSON string under "data", the same convention
                            // as the request replies.
                            resultMap.put("data",result.toJson());
                            MainThreadRunner.post(new Runnable() {
                                @Override
                                public void run() {
                                    LiveSdkDelegate.getInstance().invokeFlutterMethod("registerRoomKickOutCallback", resultMap);
                                }
                            });
                        } catch (Exception e) {
                            // A swallowed exception ends handling of this one event. The listener
                            // stays registered and later events are still processed.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(final NvwaError error) {
                        // The try only guards the post call, because the logging and map building
                        // run later inside the Runnable, outside this catch.
                        try {
                            MainThreadRunner.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.e("RoomManagerHelper", "onError() errorCode= " + error.errorCode + ", error.errorMessage= " + error.errorMessage);
                                            Map<String, Object> stringObjectMap = newErrorResultMap(error.errorCode,error.errorMessage);
                                            LiveSdkDelegate.getInstance()
                                                    .invokeFlutterMethod("registerRoomKickOutCallback", stringObjectMap);
                                        }
                                    }
                            );

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        //register forbidden message callback
        LiveSdkManager.getInstance().getRoomManagementService().registerForbidTalkConnListener(
                new ForbidConnListener<JsonElement>() {
                    // Mute events use the same shape as removal events: the flag is copied onto
                    // the entity, and the entity's JSON goes to "registerRoomForbidTalkCallback".
                    @Override
                    public void onNewData(boolean isBroadcast, ForbidTalkConnEntity entity) {
                        Log.d("RoomManagerHelper", "收到禁言下行消息 类型为" + isBroadcast);
                        try {
                            final Map<String, Object> resultMap = newResultMap();
                            // Same rule as for removal: the isBroadcast value becomes
                            // isOnlyJustForMe on the serialised entity.
                            entity.isOnlyJustForMe = isBroadcast;
                            resultMap.put("data", entity.toJson());
                            MainThreadRunner.post(new Runnable() {
                                @Override
                                public void run() {
                                    LiveSdkDelegate.getInstance().invokeFlutterMethod("registerRoomForbidTalkCallback", resultMap);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(final NvwaError error) {
                        try {
                            MainThreadRunner.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.e("RoomManagerHelper", "onError() errorCode= " + error.errorCode + ", error.errorMessage= " + error.errorMessage);
                                            Map<String, Object> stringObjectMap = newErrorResultMap(error.errorCode,error.errorMessage);
                                            LiveSdkDelegate.getInstance()
                                                    .invokeFlutterMethod("registerRoomForbidTalkCallback", stringObjectMap);
                                        }
                                    }
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        //register admin message callback
        LiveSdkManager.getInstance().getRoomManagementService().registerAdministratorsConnListener(
                new SetUpAdministratorsConnListener<JsonElement>() {
                    // Administrator grant or revoke events are forwarded to
                    // "registerRoomSetupAdministratorsCallback" with the same data and error
                    // conventions as the other event listeners.
                    @Override
                    public void onNewData(boolean isBroadcast, SetUpAdministratorsConnEntity<JsonElement> entity) {
                        // This log line reads entity.message.context before the try, so a null
                        // entity or a null message throws outside the catch below.
                        Log.d("RoomManagerHelper", "收到设置管理员下行消息 类型为" + isBroadcast + " content" + entity.message.context);
                        try {
                            final Map<String, Object> resultMap = newResultMap();
                            // The flag is set before toJson, so the JSON sent to Dart includes it.
                            entity.isOnlyJustForMe = isBroadcast;
                            resultMap.put("data",entity.toJson());
                            MainThreadRunner.post(new Runnable() {
                                @Override
                                public void run() {
                                    LiveSdkDelegate.getInstance().invokeFlutterMethod("registerRoomSetupAdministratorsCallback", resultMap);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(final NvwaError error) {
                        try {
                            MainThreadRunner.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.e("RoomManagerHelper", "onError() errorCode= " + error.errorCode + ", error.errorMessage= " + error.errorMessage);
                                            Map<String, Object> stringObjectMap = newErrorResultMap(error.errorCode,error.errorMessage);
                                            LiveSdkDelegate.getInstance()
                                                    .invokeFlutterMethod("registerRoomSetupAdministratorsCallback", stringObjectMap);
                                        }
                                    }
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //禁言
    private void forbidTalk(MethodCall call, final MethodChannel.Result result) {
        // Mutes uid in room_id on behalf of opUid. The "uid", "opUid" and "time" arguments are
        // read as longs through getLongArgument, and "room_id" is read as a String as it arrives.
        long uid = getLongArgument(call,"uid");
        long opUid = getLongArgument(call,"opUid");
        String roomId = call.argument("room_id");
        ConnMessageEntity.ForbidParamEntity forbidParamEntity = new ConnMessageEntity.ForbidParamEntity(uid, opUid, roomId);
        // The mute duration is set after construction because the ForbidParamEntity constructor
        // takes only the three identifiers. unForbidTalk builds the same entity but never sets
        // time.
        long time = getLongArgument(call,"time");
        forbidParamEntity.time = time;
        // Optional "extra" argument, or null when the key is absent. It is passed through to the
        // SDK as an untyped Object.
        forbidParamEntity.extra = extractExtra(call);

        // The SDK parses its reply into ForbidTalkResultEntityForFlutter. Exactly one of the
        // listener paths below answers the Flutter Result, each with a single result.success call.
        LiveSdkManager.getInstance().getRoomManagementService().forbidTalk(forbidParamEntity, ForbidTalkResultEntityForFlutter.class, new ForbidTalkResultListener<ForbidTalkResultEntityForFlutter>() {

            @Override
            public void onNewData(ForbidTalkResultEntityForFlutter entity) {
                // Both the log and the map call toJson, so the entity is serialised twice on
                // success.
                Log.d("RoomManagerHelper", "onNewData() ForbidTalkResultEntity= " + entity.toJson());
                final Map<String, Object> map = newResultMap();
                map.put("data",entity.toJson());
                MainThreadRunner.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The Result is answered from inside the posted Runnable, not
                                // directly from the SDK listener.
                                result.success(map);
                            }
                        }
                );

            }

            @Override
            public void onError(NvwaError error) {
                // Failures are logged and then reported through result.success, not result.error.
                // Dart therefore always gets a completed future and must inspect the map to tell
                // an error map from a "data" map.
                Log.e("RoomManagerHelper", "onError() errorCode= " + error.errorCode + ", error.errorMessage= " + error.errorMessage);
                final Map<String, Object> stringObjectMap = newErrorResultMap(error.errorCode,error.errorMessage);
                MainThreadRunner.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                result.success(stringObjectMap);
                            }
                        }
                );
            }
        });
    }

    //管理员列表
    private void getAdministrators(MethodCall call, final MethodChannel.Result result) {
        // Lists the room's administrators. Only "room_id" is read, and no "extra" is passed for
        // this request.
        String roomId = call.argument("room_id");
        LiveSdkManager.getInstance().getRoomManagementService().getAdministrators(roomId, AdministratorListsForFlutter.class, new AdministratorsListener<AdministratorListsForFlutter>() {

            @Override
            public void onNewData(AdministratorListsForFlutter entity) {
                // The size is logged as 0 when administratorList is null, but the entity is still
                // serialised and returned. Dart must therefore handle a missing or null list
                // inside "data".
                Log.d("RoomManagerHelper", "getAdministrators size:" + ((entity.administratorList == null) ? 0 : entity.administratorList.size()));
                final Map<String, Object> resultMap = newResultMap();
                resultMap.put("data",entity.toJson());
                MainThreadRunner.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                result.success(resultMap);
                            }
                        }
                );
            }

            @Override
            public void onError(NvwaError error) {
                Log.d("RoomManagerHelper", "getAdministrators error = " + error.errorMessage);
                // The error goes back as a successful reply carrying the error map, the same
                // convention as every other handler in this class.
                final Map<String, Object> stringObjectMap = newErrorResultMap(error.errorCode,error.errorMessage);
                MainThreadRunner.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                result.success(stringObjectMap);
                            }
                        }
                );
            }
        });
    }

    //禁言列表
    private void getForbidUsers(MethodCall call, final MethodChannel.Result result) {
        // Lists the muted users of room_id. Its structure mirrors getAdministrators, with
        // ForbidUserListsForFlutter as the parsed reply type.
        String roomId = call.argument("room_id");
        LiveSdkManager.getInstance().getRoomManagementService().getForbidUsers(roomId, ForbidUserListsForFlutter.class, new ForbidUserListsListener<ForbidUserListsForFlutter>() {

            @Override
            public void onNewData(ForbidUserListsForFlutter entity) {
                // A null forbidList logs as 0 and does not stop the reply. The entity's JSON is
                // returned as is.
                Log.d("RoomManagerHelper", "getForbidUsers:" + ((entity.forbidList == null) ? 0 : entity.forbidList.size()));
                final Map<String, Object> resultMap = newResultMap();
                resultMap.put("data",entity.toJson());
                MainThreadRunner.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                result.success(resultMap);
                            }
                        }
                );
            }

            @Override
            public void onError(NvwaError error) {
                Log.d("RoomManagerHelper", "getForbidUsers error = " + error.errorMessage);
                final Map<String, Object> stringObjectMap = newErrorResultMap(error.errorCode,error.errorMessage);
                MainThreadRunner.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                result.success(stringObjectMap);
                            }
                        }
                );
            }
        });
    }

    //踢人
    private void kickOut(MethodCall call, final MethodChannel.Result result) {
        // Removes uid from the room for "time". It uses the same argument keys as forbidTalk. Here
        // "time" is read before the entity is built but is only assigned after.
        long uid = getLongArgument(call,"uid");
        long opUid = getLongArgument(call,"opUid");
        String roomId = call.argument("room_id");
        // Read with the same long conversion as the ids. Removal and mute both carry a duration,
        // while their undo methods do not.
        long time = getLongArgument(call,"time");
        ConnMessageEntity.KickOutParamEntity kickOutParamEntity = new ConnMessageEntity.KickOutParamEntity(uid, opUid, roomId);
        kickOutParamEntity.time = time;
        kickOutParamEntity.extra = extractExtra(call);
        // The reply parses into KickOutResultEntityForFlutter, which unKickOut also uses. Dart
        // receives the same JSON shape for removing and restoring a user.
        LiveSdkManager.getInstance().getRoomManagementService().kickOut(kickOutParamEntity, KickOutResultEntityForFlutter.class, new KickOutResultListener<KickOutResultEntityForFlutter>() {

            @Override
            public void onNewData(KickOutResultEntityForFlutter entity) {
                Log.d("RoomManagerHelper", "onNewData() KickOutResultEntity= " + entity.toJson());
                final Map<String, Object> map = newResultMap();
                map.put("data",entity.toJson());
                MainThreadRunner.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                result.success(map);
                            }
                        }
                );
            }

            @Override
            public void onError(NvwaError error) {
                Log.e("RoomManagerHelper", "onError() errorCode= " + error.errorCode + ", error.errorMessage= " + error.errorMessage);
                final Map<String, Object> stringObjectMap = newErrorResultMap(error.errorCode,error.errorMessage);
                MainThreadRunner.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                result.success(stringObjectMap);
                            }
                        }
                );
            }
        });
    }

    //设置管理员
    private void setUpAdministrator(MethodCall call, final MethodChannel.Result result) {

        // Grants administrator rights to uid in room_id, done by opUid. No time argument is read,
        // and only extra is added to the parameter entity.
        long uid = getLongArgument(call,"uid");
        long opUid = getLongArgument(call,"opUid");
        String roomId = call.argument("room_id");
        ConnMessageEntity.SetUpAdministratorParamEntity setUpAdministratorParamEntity = new ConnMessageEntity.SetUpAdministratorParamEntity(uid, opUid, roomId);
        // Added after the three-argument constructor. It is null when the call has no "extra" key.
        setUpAdministratorParamEntity.extra = extractExtra(call);
        // Success and error both answer through result.success with a "data" map or an error map,
        // like the other request handlers.
        LiveSdkManager.getInstance().getRoomManagementService().setUpAdministrator(setUpAdministratorParamEntity, SetUpAdministratorsResultEntityForFlutter.class, new SetUpAdministratorsResultListener<SetUpAdministratorsResultEntityForFlutter>() {

            @Override
            public void onNewData(SetUpAdministratorsResultEntityForFlutter entity) {
                Log.d("RoomManagerHelper", "设置管理员 11entity = " +entity.toJson());
                final Map<String, Object> map = newResultMap();
                map.put("data",entity.toJson());
                MainThreadRunner.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                result.success(map);
                            }
                        }
                );
            }

            @Override
            public void onError(NvwaError error) {
                Log.d("RoomManagerHelper", "设置管理员 errorCode= " + error.errorCode + ", error.errorMessage= " + error.errorMessage);
                final Map<String, Object> stringObjectMap = newErrorResultMap(error.errorCode,error.errorMessage);
                MainThreadRunner.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                result.success(stringObjectMap);
                            }
                        }
                );
            }
        });
    }

    //解除禁言
    private void unForbidTalk(MethodCall call, final MethodChannel.Result result) {
        // Builds the same ForbidParamEntity as forbidTalk but leaves time unset. The call goes to
        // unForbidTalk on the room management service.
        long uid = getLongArgument(call,"uid");
        long opUid = getLongArgument(call,"opUid");
        String roomId = call.argument("room_id");
        ConnMessageEntity.ForbidParamEntity forbidParamEntity = new ConnMessageEntity.ForbidParamEntity(uid, opUid, roomId);
        // Only extra is copied, so whatever time value the entity starts with is what reaches the
        // SDK.
        forbidParamEntity.extra = extractExtra(call);
        LiveSdkManager.getInstance().getRoomManagementService().unForbidTalk(forbidParamEntity, ForbidTalkResultEntityForFlutter.class, new ForbidTalkResultListener<ForbidTalkResultEntityForFlutter>() {

            @Override
            public void onNewData(ForbidTalkResultEntityForFlutter entity) {
                Log.d("RoomManagerHelper", "onNewData() ForbidTalkResultEntity= " + entity.toJson());
                final Map<String, Object> map = newResultMap();
                map.put("data",entity.toJson());
                MainThreadRunner.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                result.success(map);
                            }
                        }
                );
            }

            @Override
            public void onError(NvwaError error) {
                Log.e("RoomManagerHelper", "onError() errorCode= " + error.errorCode + ", error.errorMessage= " + error.errorMessage);
                final Map<String, Object> stringObjectMap = newErrorResultMap(error.errorCode,error.errorMessage);
                MainThreadRunner.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                result.success(stringObjectMap);
                            }
                        }
                );
            }
        });
    }


    //解除踢人
    private void unKickOut(MethodCall call, final MethodChannel.Result result) {
        // Reverses a removal using a KickOutParamEntity without time, and the reply parses into
        // the same result type as kickOut.
        long uid = getLongArgument(call,"uid");
        long opUid = getLongArgument(call,"opUid");
        String roomId = call.argument("room_id");
        ConnMessageEntity.KickOutParamEntity kickOutParamEntity = new ConnMessageEntity.KickOutParamEntity(uid, opUid, roomId);
        // The same optional pass-through as the other handlers: null unless the Dart call included
        // an "extra" key.
        kickOutParamEntity.extra = extractExtra(call);
        LiveSdkManager.getInstance().getRoomManagementService().unKickOut(kickOutParamEntity, KickOutResultEntityForFlutter.class, new KickOutResultListener<KickOutResultEntityForFlutter>() {

            @Override
            public void onNewData(KickOutResultEntityForFlutter entity) {
                Log.d("RoomManagerHelper", "onNewData() KickOutResultEntity= " + entity.toJson());
                final Map<String,Object> map = newResultMap();
                map.put("data",entity.toJson());
                MainThreadRunner.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                result.success(map);
                            }
                        }
                );
            }

            @Override
            public void onError(NvwaError error) {
                Log.e("RoomManagerHelper", "onError() errorCode= " + error.errorCode + ", error.errorMessage= " + error.errorMessage);
                final Map<String, Object> stringObjectMap = newErrorResultMap(error.errorCode,error.errorMessage);
                MainThreadRunner.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                result.success(stringObjectMap);
                            }
                        }
                );
            }
        });
    }

    //拉取房间信息
    private void fetchRoomInfo(MethodCall call, final MethodChannel.Result result) {

        // Loads full room info. The keys here differ from the management calls: "creator_id"
        // replaces "opUid", and "uid" and "creator_id" go through the long conversion.
        long uid = getLongArgument(call,"uid");
        long creator_id = getLongArgument(call,"creator_id");
        String room_id = call.argument("room_id");
        GetRoomAllInfoParam liveRoomParamEntity = new GetRoomAllInfoParam(uid, creator_id, room_id);
        liveRoomParamEntity.extra = extractExtra(call);
        // This request goes through getLiveSdkService rather than getRoomManagementService, the
        // same service used by the audience listener.
        LiveSdkManager.getInstance().getLiveSdkService().fetchRoomInfo(liveRoomParamEntity, LiveRoomEntityForFlutter.class, new GetAllRoomInfoListener<LiveRoomEntityForFlutter>() {
            @Override
            public void onNewData(LiveRoomEntityForFlutter liveRoomEntity) {
                // A null entity (a reply without a body) is answered without "data".
                final Map<String, Object> resultMap = newResultMap();
                // Unlike the other handlers, this one checks for null before logging and
                // serialising, so a body-less reply does not throw here.
                if (liveRoomEntity != null) {
                    Log.d("RoomManagerHelper", "onNewData() LiveRoomEntity= " + liveRoomEntity.toJson());
                    resultMap.put("data",liveRoomEntity.toJson());
                }
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        result.success(resultMap);
                    }
                });
            }

            @Override
            public void onError(NvwaError error) {
                // Error handling matches the rest: log the error, build the error map before
                // posting, and answer through result.success.
                Log.e("RoomManagerHelper", "onError() errorCode= " + error.errorCode + ", error.errorMessage= " + error.errorMessage);
                final Map<String, Object> stringObjectMap = newErrorResultMap(error.errorCode,error.errorMessage);
                MainThreadRunner.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                result.success(stringObjectMap);
                            }
                        }
                );
            }
        });
    }


    //解除管理员
    private void cancelAdministrator(MethodCall call, final MethodChannel.Result result) {

        // Revokes administrator rights. It reuses SetUpAdministratorParamEntity and the same
        // result type as setUpAdministrator, so the parameters and the reply JSON look the same
        // for granting and revoking.
        long uid = getLongArgument(call,"uid");
        long opUid = getLongArgument(call,"opUid");
        String roomId = call.argument("room_id");
        ConnMessageEntity.SetUpAdministratorParamEntity setUpAdministratorParamEntity = new ConnMessageEntity.SetUpAdministratorParamEntity(uid, opUid, roomId);
        setUpAdministratorParamEntity.extra = extractExtra(call);
        // Only the service method differs from setUpAdministrator. The listener bodies are
        // otherwise the same, including the log texts.
        LiveSdkManager.getInstance().getRoomManagementService().cancelAdministrator(setUpAdministratorParamEntity, SetUpAdministratorsResultEntityForFlutter.class, new SetUpAdministratorsResultListener<SetUpAdministratorsResultEntityForFlutter>() {

            @Override
            public void onNewData(SetUpAdministratorsResultEntityForFlutter entity) {
                Log.d("RoomManagerHelper", "设置管理员 11entity = " + entity.toJson());
                final Map<String, Object> map = newResultMap();
                map.put("data",entity.toJson());
                MainThreadRunner.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                result.success(map);
                            }
                        }
                );
            }

            @Override
            public void onError(NvwaError error) {
                // Only errorMessage is logged here, but the map sent to Dart still carries both
                // errorCode and errorMessage.
                Log.d("RoomManagerHelper", "设置管理员 error = " + error.errorMessage);
                final Map<String, Object> stringObjectMap = newErrorResultMap(error.errorCode,error.errorMessage);
                MainThreadRunner.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                result.success(stringObjectMap);
                            }
                        }
                );
            }
        });
    }

    /**
     * Used by every handler that sends parameters. Returns whatever Object the codec decoded for
     * "extra", such as a map, list or scalar, without conversion or validation.
     */
    private Object extractExtra(MethodCall call) {
        // hasArgument checks for the key, not the value. A call of {"extra": null} returns null
        // from argument, and a call with no key reaches the return below, so both cases give null.
        if (call.hasArgument("extra")){
            return call.argument("extra");
        }
        // A missing "extra" key leaves the entity's extra field null instead of throwing.
        return null;
    }
}
