/*
 * Wraps the conversation endpoints the same way as the chat helper. Each public method fills one
 * private param class whose RequestUrl urlKey picks the endpoint, then posts it via
 * HttpWorkerWrapper and returns an Observable of RspNvwaDefault for the entity class. The three
 * list calls all decode RspConversationListEntity and differ in endpoint and in whether a
 * versionId is sent. Read-marking, deletion and unread count let the caller pass its own response
 * subclass. Property lookup sends an owner id with a list of targets.
 */
package com.obronix.common.newimcomponent.net;

import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaParamEntity;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.newimcomponent.api.model.NWRspDeleteConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWRspMarkConversationReadEntity;
import com.obronix.common.newimcomponent.api.model.NWRspTotalUnReadCountEntity;
import com.obronix.common.newimcomponent.api.model.request.NWDeleteConversationRequest;
import com.obronix.common.newimcomponent.api.model.request.NWMarkConversationReadRequest;
import com.obronix.common.newimcomponent.api.model.request.NWTotalUnreadCountRequest;
import com.obronix.common.newimcomponent.domain.entity.RspConversationListEntity;
import com.obronix.common.newimcomponent.net.model.TargetInfo;

import network.http.request.param.annotation.HttpParamAnnotations;

import java.util.List;

import rx.Observable;

public class ConversationNetHelper {

    /**
     * No version is sent here, only extra, which separates this call from the two paged list calls
     * below.
     */
    public static Observable<RspNvwaDefault<RspConversationListEntity>> fetchFirstScreenConversations(Object extra) {
        RqFirstScreenParams params = new RqFirstScreenParams();
        params.extra = extra;
        return HttpWorkerWrapper.post(params, new RspNvwaDefault<>(RspConversationListEntity.class), null, (byte) 0);
    }

    /**
     * Same body as fetchConversationHistory; the urlKey alone separates the two requests.
     */
    public static Observable<RspNvwaDefault<RspConversationListEntity>> fetchNewConversations(
            long versionId, Object extra
    ) {
        RqNewConversationParams params = new RqNewConversationParams();
        params.version_id = versionId;
        params.extra = extra;
        return HttpWorkerWrapper.post(params, new RspNvwaDefault<>(RspConversationListEntity.class), null, (byte) 0);
    }

    /**
     * Posts versionId and extra to the HISTORY_CONVERSATION endpoint, decoding into the same
     * RspConversationListEntity as the other two list calls.
     */
    public static Observable<RspNvwaDefault<RspConversationListEntity>> fetchConversationHistory(
            long versionId, Object extra
    ) {
        RqConversationHistoryParams params = new RqConversationHistoryParams();
        params.version_id = versionId;
        params.extra = extra;
        return HttpWorkerWrapper.post(params, new RspNvwaDefault<>(RspConversationListEntity.class), null, (byte) 0);
    }

    /**
     * Copies conversationType, targetId and extra from the request; a null request throws
     * NullPointerException before anything is posted.
     */
    public static <T extends NWRspMarkConversationReadEntity<?>> Observable<RspNvwaDefault<T>> markConversationRead(
            NWMarkConversationReadRequest request, Class<T> respClass
    ) {
        RqMarkConversationReadParams params = new RqMarkConversationReadParams();
        params.extra = request.extra;
        params.conversation_type = request.conversationType;
        params.target_id = request.targetId;
        return HttpWorkerWrapper.post(params, new RspNvwaDefault<>(respClass), null, (byte) 0);
    }

    /**
     * Sends the same three fields as markConversationRead to the CONVERSATION_DEL endpoint;
     * target_id is a single long, so each call names one conversation.
     */
    public static <T extends NWRspDeleteConversationEntity<?>> Observable<RspNvwaDefault<T>> deleteConversations(
            NWDeleteConversationRequest request, Class<T> respClass
    ) {
        RqDeleteConversationParams params = new RqDeleteConversationParams();
        params.extra = request.extra;
        params.conversation_type = request.conversationType;
        params.target_id = request.targetId;
        return HttpWorkerWrapper.post(params, new RspNvwaDefault<>(respClass), null, (byte) 0);
    }

    /**
     * Unlike the other methods, a null request is accepted here: extra then stays null and the
     * post still goes out.
     */
    public static <T extends NWRspTotalUnReadCountEntity<?>> Observable<RspNvwaDefault<T>> getTotalUnreadCount(
            NWTotalUnreadCountRequest request, Class<T> respClass) {
        RqTotalUnreadCountParams params = new RqTotalUnreadCountParams();
        if (request != null) {
            params.extra = request.extra;
        }
        return HttpWorkerWrapper.post(params, new RspNvwaDefault<>(respClass), null, (byte) 0);
    }

    /**
     * Sends uid as owner_id together with the target list exactly as given, so an empty or null
     * list reaches the request unchanged.
     */
    public static Observable<RspNvwaDefault<RspConversationListEntity>> getConversationProperties(final long uid, final List<TargetInfo> targetInfos, final Object extra) {
        RqConversationPropertyParams params = new RqConversationPropertyParams();
        params.owner_id = uid;
        params.target_infos = targetInfos;
        params.extra = extra;
        return HttpWorkerWrapper.post(params, new RspNvwaDefault<>(RspConversationListEntity.class), null, (byte) 0);
    }

    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_FIRST_SCREEN_CONVERSATION")
    private static class RqFirstScreenParams extends NvwaParamEntity {
        public Object extra;
    }

    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_NEW_CONVERSATION")
    private static class RqNewConversationParams extends NvwaParamEntity {
        public long version_id;
        public Object extra;
    }

    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_HISTORY_CONVERSATION")
    private static class RqConversationHistoryParams extends NvwaParamEntity {
        public long version_id;
        public Object extra;
    }

    /**
     * The read-marking and deletion bodies have identical fields and differ only in urlKey.
     */
    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_CONVERSATION_READ")
    private static class RqMarkConversationReadParams extends NvwaParamEntity {
        public int conversation_type;
        public long target_id;
        public Object extra;
    }

    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_UNREAD_COUNT")
    private static class RqTotalUnreadCountParams extends NvwaParamEntity {
        public Object extra;
    }

    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_CONVERSATION_DEL")
    private static class RqDeleteConversationParams extends NvwaParamEntity {
        public int conversation_type;
        public long target_id;
        public Object extra;
    }

    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_CONVERSATION_WITH_TARGETS")
    private static class RqConversationPropertyParams extends NvwaParamEntity {
        long owner_id;
        List<TargetInfo> target_infos;
        public Object extra;
    }
}
