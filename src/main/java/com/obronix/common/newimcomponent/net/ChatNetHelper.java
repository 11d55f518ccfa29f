/*
 * Builds request parameter objects for the chat message endpoints and posts them through
 * HttpWorkerWrapper, returning the reply as an Observable of RspNvwaDefault wrapping the given
 * entity class. Each private Rq class carries a RequestUrl annotation whose urlKey selects the
 * endpoint via NvwaURLBuilder, and its fields hold the values sent. The fetch methods differ in
 * endpoint and in whether a versionId is sent. All three send methods funnel into postMessage and
 * differ only in how the content object and message type code are produced.
 */
package com.obronix.common.newimcomponent.net;

import com.obronix.common.baselibcomponent.model.UserInfoEntity;
import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaParamEntity;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.domain.entity.MessageListResponse;
import com.obronix.common.newimcomponent.domain.entity.RspFirstScreenEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.NWImageContent;

import network.http.request.param.annotation.HttpParamAnnotations;

import rx.Observable;

public class ChatNetHelper {

    /**
     * Posts the conversation key, versionId and extra to the NEW_LIST endpoint; it has the same
     * shape as fetchHistoryMessages, and only the urlKey differs.
     */
    public static Observable<RspNvwaDefault<MessageListResponse>> fetchNewMessages(
            int conversationType, long targetId, long versionId,
            Object extra
    ) {
        RqNewMsgParams params = new RqNewMsgParams();
        params.conversation_type = conversationType;
        params.target_id = targetId;
        params.version_id = versionId;
        params.extra = extra;
        return HttpWorkerWrapper.post(params, new RspNvwaDefault<>(MessageListResponse.class), null, (byte) 0);
    }

    /**
     * The first-screen request carries no versionId, only conversationType, targetId and extra.
     */
    public static Observable<RspNvwaDefault<RspFirstScreenEntity>> fetchFirstScreenMessages(
            int conversationType, long targetId, Object extra
    ) {
        RqFirstScreenParams params = new RqFirstScreenParams();
        params.conversation_type = conversationType;
        params.target_id = targetId;
        params.extra = extra;
        return HttpWorkerWrapper.post(params, new RspNvwaDefault<>(RspFirstScreenEntity.class), null, (byte) 0);
    }

    public static Observable<RspNvwaDefault<MessageListResponse>> fetchHistoryMessages(
            int conversationType, long targetId, long versionId, Object extra
    ) {
        RqHistoryParams params = new RqHistoryParams();
        params.conversation_type = conversationType;
        params.target_id = targetId;
        params.version_id = versionId;
        params.extra = extra;
        return HttpWorkerWrapper.post(params, new RspNvwaDefault<>(MessageListResponse.class), null, (byte) 0);
    }

    /**
     * Sends the image content object unchanged with message type code 2; the caller supplies
     * respClass so the reply decodes into its own message entity subclass.
     */
    public static <T extends NWChatMessageEntity<?>> Observable<RspNvwaDefault<T>> sendImageMessage(
            NWImageContent content, long targetId, int conversationType, long seqId,
            Object extra, UserInfoEntity sender, UserInfoEntity receiver,
            Class<T> respClass) {
        return postMessage(content, 2, targetId, conversationType,
                seqId, extra, sender, receiver, respClass);
    }


    /**
     * Puts the text into a new BaseMessageContent's content field and sends it with type code 1.
     */
    public static <T extends NWChatMessageEntity<?>> Observable<RspNvwaDefault<T>> sendTextMessage(
            String contentText, long targetId, int conversationType, long seqId, Object extra,
            UserInfoEntity sender, UserInfoEntity receiver, Class<T> respClass
    ) {
        BaseMessageContent content = new BaseMessageContent();
        content.content = contentText;
        return postMessage(content, 1, targetId, conversationType, seqId,
                extra, sender, receiver, respClass);
    }

    /**
     * Generic send in which the caller chooses the type code instead of the fixed 1 or 2 used
     * above.
     */
    public static <T extends NWChatMessageEntity<?>, C extends BaseMessageContent> Observable<RspNvwaDefault<T>> sendMessage(
            C content, int type, long targetId, int conversationType, long seqId,
            Object extra, UserInfoEntity sender, UserInfoEntity receiver,
            Class<T> respClass
    ) {
        Object rawContent = content;
        // A Flutter wrapper is unwrapped so the request body holds realDataContent rather than the
        // wrapper itself; any other content is sent as given.
        if (content instanceof NwFlutterContentWrapper) {
            NwFlutterContentWrapper wrapper = (NwFlutterContentWrapper) content;
            rawContent = wrapper.realDataContent;
        }
        return postMessage(rawContent, type, targetId, conversationType, seqId, extra, sender, receiver, respClass);
    }

    /**
     * The single place that fills RqSendChatMsgParams, so every send path posts the same field set
     * to the SEND endpoint; seqId, sender and receiver are copied through without change.
     */
    private static <T extends NWChatMessageEntity<?>> Observable<RspNvwaDefault<T>> postMessage(
            Object content, int type, long targetId, int conversationType,
            long seqId, Object extra, UserInfoEntity sender, UserInfoEntity receiver, Class<T> respClass
    ) {
        RqSendChatMsgParams params = new RqSendChatMsgParams();
        params.content = content;
        params.type = type;
        params.conversation_type = conversationType;
        params.seq_id = seqId;
        params.target_id = targetId;
        params.extra = extra;
        params.sender_info = sender;
        params.receive_info = receiver;
        return HttpWorkerWrapper.post(params, new RspNvwaDefault<>(respClass), null, (byte) 0);
    }

    /**
     * Paged body keyed by version_id; its fields mirror RqNewMsgParams, and only the urlKey
     * differs.
     */
    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_HISTORY_LIST")
    private static class RqHistoryParams extends NvwaParamEntity {
        public int conversation_type;
        public long version_id;
        public long target_id;
        public Object extra;
    }

    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_FIRST_SCREEN")
    private static class RqFirstScreenParams extends NvwaParamEntity {
        public long target_id;
        public int conversation_type;
        public Object extra;
    }

    /**
     * content is typed Object so that text, image or unwrapped Flutter payloads all fit the same
     * body.
     */
    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_SEND")
    private static class RqSendChatMsgParams extends NvwaParamEntity {
        public int type;
        public int conversation_type;
        public long target_id;
        public long seq_id;
        public Object content;
        public Object extra;
        public UserInfoEntity sender_info;
        public UserInfoEntity receive_info;
    }

    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_NEW_LIST")
    private static class RqNewMsgParams extends NvwaParamEntity {
        public int conversation_type;
        public long target_id;
        public long version_id;
        public Object extra;
    }
}
