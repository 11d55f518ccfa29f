/*
 * Each call takes the request, a Class<T> naming the subclass the reply is read into, and a
 * listener that gets that T or an error. The paired calls (set and cancel administrator, forbid
 * and unforbid, kick and unkick) share one param type and one result type per pair. The result's
 * op_type tells the two halves apart. The register methods are separate from these replies: they
 * attach listeners for the pushes about such changes, which reach both the whole room and the user
 * concerned.
 */
package com.obronix.common.roomcomponent.api;

import com.obronix.common.roomcomponent.api.entity.AdministratorLists;
import com.obronix.common.roomcomponent.api.entity.ForbidTalkResultEntity;
import com.obronix.common.roomcomponent.api.entity.ForbidUserLists;
import com.obronix.common.roomcomponent.api.entity.GetRoomAllInfoParam;
import com.obronix.common.roomcomponent.api.entity.KickOutResultEntity;
import com.obronix.common.roomcomponent.api.entity.LiveRoomEntity;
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

/**
 * Managing the current room: its info, forbidding talk, kicking out, administrators (over the
 * long connection) and the administrator and forbidden-user lists (over HTTP).
 */
public interface RoomManagementService {

    <T extends LiveRoomEntity> void fetchRoomInfo(GetRoomAllInfoParam param, Class<T> tClass, GetAllRoomInfoListener<T> listener);

    <T extends SetUpAdministratorsResultEntity> void setUpAdministrator(ConnMessageEntity.SetUpAdministratorParamEntity param,
                                                                       Class<T> resultClaz, SetUpAdministratorsResultListener<T> listener);

    <T extends SetUpAdministratorsResultEntity> void cancelAdministrator(ConnMessageEntity.SetUpAdministratorParamEntity param,
                                                                        Class<T> resultClaz, SetUpAdministratorsResultListener<T> listener);

    <T extends AdministratorLists> void getAdministrators(String roomId, Class<T> resultClaz, AdministratorsListener listener);

    /**
     * The listener gets both the room-wide and the self-only administrator pushes, told apart by
     * isOnlyJustForMe. It is passed raw, so its type argument is not tied to any call here.
     */
    void registerAdministratorsConnListener(SetUpAdministratorsConnListener listener);

    <T extends ForbidTalkResultEntity> void forbidTalk(ConnMessageEntity.ForbidParamEntity param, Class<T> resultClaz, ForbidTalkResultListener<T> listener);

    <T extends ForbidTalkResultEntity> void unForbidTalk(ConnMessageEntity.ForbidParamEntity param, Class<T> resultClaz, ForbidTalkResultListener<T> listener);

    /**
     * This works the same way for forbid-talk pushes; unlike the forbidTalk reply, which has no
     * uid, a push names the user concerned.
     */
    void registerForbidTalkConnListener(ForbidConnListener listener);

    <T extends KickOutResultEntity> void kickOut(ConnMessageEntity.KickOutParamEntity param, Class<T> resultClaz, KickOutResultListener<T> listener);

    <T extends KickOutResultEntity> void unKickOut(ConnMessageEntity.KickOutParamEntity param, Class<T> resultClaz, KickOutResultListener<T> listener);

    /**
     * This works the same way for kick-out pushes, which carry the same fields as the kickOut
     * reply.
     */
    void registerKickOutConnListener(KickOutConnListener listener);

    <T extends ForbidUserLists> void getForbidUsers(String roomId, Class<T> resultClaz, ForbidUserListsListener listener);
}
