/*
 * Wraps the group chat endpoints. Each method copies fields from its request object into a nested
 * param class, posts it via HttpWorkerWrapper and returns an Observable of RspNvwaDefault decoded
 * into the caller's respClass. The param classes extend NvwaExtraParamEntity, which supplies the
 * extra field that every method copies, and each RequestUrl urlKey picks the endpoint. Their
 * fields are private but set directly by the outer class, which Java allows for nested classes.
 * Every method dereferences its request, so a null request throws NullPointerException before
 * posting.
 */
package com.obronix.common.newimcomponent.net;

import android.text.TextUtils;

import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaExtraParamEntity;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.newimcomponent.api.model.request.NWCreateGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDismissGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWGetGroupMemberListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWJoinGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWKickoutGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWQuitGroupRequest;
import com.obronix.common.newimcomponent.api.model.response.NWGroupInfoEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspDismissGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspGroupMemberListEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspKickoutGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspQuitGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspjoinGroupEntity;
import com.obronix.common.newimcomponent.util.IdGenerator;

import network.http.request.param.annotation.HttpParamAnnotations;

import java.util.List;

import rx.Observable;

/**
 * 分组聊天Http功能封装
 */
public class GroupChatNetHelper {
    /**
     * Sends member ids, name and portrait plus a request_id built per call. With a null or empty
     * uid, request_id comes from IdGenerator.generateId(). Otherwise the current millisecond time
     * is concatenated as text with uid, since long plus String joins rather than adds; for
     * example, time 1000 and uid "42" give "100042".
     */
    public static <T extends NWGroupInfoEntity<?>> Observable<RspNvwaDefault<T>> createGroup (
            NWCreateGroupRequest request, Class<T> respClass) {
        CreateGroupChatParam params = new CreateGroupChatParam();
        params.member_ids = request.memberIds;
        params.name = request.groupName;
        params.portrait = request.portrait;
        // 生成唯一标识
        params.request_id = TextUtils.isEmpty(request.uid) ? IdGenerator.generateId() :
                System.currentTimeMillis() + request.uid;
        params.extra = request.extra;
        return HttpWorkerWrapper.post(params, new RspNvwaDefault<>(respClass), null, (byte) 0);
    }

    /**
     * inviter is copied as a list, so one call can carry several inviter ids alongside the group
     * id.
     */
    public static <T extends NWRspjoinGroupEntity<?>> Observable<RspNvwaDefault<T>> joinGroup(
            NWJoinGroupRequest request, Class<T> respClass) {
        JoinGroupChatParam params = new JoinGroupChatParam();
        params.inviter = request.inviter;
        params.target_id = request.groupId;
        params.extra = request.extra;
        return HttpWorkerWrapper.post(params, new RspNvwaDefault<>(respClass), null, (byte) 0);
    }

    /**
     * Quit and dismiss send the same group id and extra; only the param class, and therefore the
     * endpoint, differs.
     */
    public static <T extends NWRspQuitGroupEntity<?>> Observable<RspNvwaDefault<T>> quitGroup(
            NWQuitGroupRequest request, Class<T> respClass) {
        QuitGroupChatParam params = new QuitGroupChatParam();
        params.target_id = request.groupId;
        params.extra = request.extra;
        return HttpWorkerWrapper.post(params, new RspNvwaDefault<>(respClass), null, (byte) 0);
    }

    /**
     * Posts exactly one member_id with the group id per call.
     */
    public static <T extends NWRspKickoutGroupEntity<?>> Observable<RspNvwaDefault<T>> kickOutGroupMember(
            NWKickoutGroupRequest request, Class<T> respClass) {
        KickOutGroupChatParam params = new KickOutGroupChatParam();
        params.target_id = request.groupId;
        params.member_id = request.memberId;
        params.extra = request.extra;
        return HttpWorkerWrapper.post(params, new RspNvwaDefault<>(respClass), null, (byte) 0);
    }

    public static <T extends NWRspDismissGroupEntity<?>> Observable<RspNvwaDefault<T>> dismissGroup(
            NWDismissGroupRequest request, Class<T> respClass) {
        DismissGroupChatParam params = new DismissGroupChatParam();
        params.target_id = request.groupId;
        params.extra = request.extra;
        return HttpWorkerWrapper.post(params, new RspNvwaDefault<>(respClass), null, (byte) 0);
    }

    /**
     * Sends the group id and the caller's cursor string; a null cursor is passed through as is.
     */
    public static <T extends NWRspGroupMemberListEntity<?,?>> Observable<RspNvwaDefault<T>> getGroupMembers(
            NWGetGroupMemberListRequest request, Class<T> respClass) {
        MembersGroupChatParam params = new MembersGroupChatParam();
        params.target_id = request.groupId;
        params.cursor = request.cursor;
        params.extra = request.extra;
        return HttpWorkerWrapper.post(params, new RspNvwaDefault<>(respClass), null, (byte) 0);
    }

    /**
     * 群成员列表
     */
    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_GROUP_MEMBERS")
    public static class MembersGroupChatParam<E> extends NvwaExtraParamEntity<E> {
        private long target_id;
        private String cursor;
    }

    /**
     * 解散群聊
     */
    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_GROUP_DISMISS")
    public static class DismissGroupChatParam<E> extends NvwaExtraParamEntity<E> {
        private long target_id;
    }

    /**
     * 踢人群聊
     */
    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_KICKOUT_GROUP")
    public static class KickOutGroupChatParam<E> extends NvwaExtraParamEntity<E> {
        private long target_id;
        private long member_id;
    }

    /**
     * 退出群聊
     */
    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_QUIT_GROUP")
    public static class QuitGroupChatParam<E> extends NvwaExtraParamEntity<E> {
        private long target_id;
    }

    /**
     * 申请加入群聊
     */
    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_JOIN_GROUP")
    public static class JoinGroupChatParam<E> extends NvwaExtraParamEntity<E> {
        private List<Long> inviter;
        private long target_id;
    }

    /**
     * 创建群聊
     */
    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_CREATE_GROUP")
    public static class CreateGroupChatParam<E> extends NvwaExtraParamEntity<E> {
        private List<Long> member_ids;
        private String name;
        private String portrait;
        /**
         * Only createGroup assigns this field, always from the generated value rather than a
         * request field.
         */
        private String request_id;
    }
}
