/*
 * Forwards every NvwaImService call unchanged to a collaborator of the NvwaImSdk singleton. Init,
 * login, logout and long-connection listeners go to the SDK object itself. Conversation lists,
 * unread counts, conversation property listeners and deletion go to its heartbeatManager. Message
 * loading, sending, resending, insertion and the new-message listener go to its lifecycleManager,
 * and every group operation goes to its pushRegistry. Content types go to ContentTypeRegistry. The
 * class has no fields, so all state lives in those collaborators, and results reach the caller
 * only through the listener passed in, typed by the accompanying Class argument.
 */
package com.obronix.common.newimcomponent.impl;

import com.obronix.common.newimcomponent.api.NvwaImService;
import com.obronix.common.newimcomponent.api.listener.ChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.ConversationListListener;
import com.obronix.common.newimcomponent.api.listener.ConversationPropertyUpdateListener;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;
import com.obronix.common.newimcomponent.api.listener.OnNewChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.OnNewConversationListener;
import com.obronix.common.newimcomponent.api.listener.SendMsgListener;
import com.obronix.common.newimcomponent.api.listener.TotalUnreadCountChangeListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWRspDeleteConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWRspMarkConversationReadEntity;
import com.obronix.common.newimcomponent.api.model.NWRspTotalUnReadCountEntity;
import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWConversationListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWCreateGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDeleteConversationRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDismissGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWGetGroupMemberListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWInsertMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWJoinGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWKickoutGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWMarkConversationReadRequest;
import com.obronix.common.newimcomponent.api.model.request.NWQuitGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendGroupMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendPrivateMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupTextMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateTextMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWTotalUnreadCountRequest;
import com.obronix.common.newimcomponent.api.model.response.NWGroupInfoEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspDismissGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspGroupMemberListEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspKickoutGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspQuitGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspjoinGroupEntity;
import com.obronix.common.newimcomponent.NvwaImSdk;
import com.obronix.common.newimcomponent.internal.ContentTypeRegistry;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

/**
 * Holds nothing itself, so any two instances behave the same; behaviour depends only on what the
 * singletons return at the moment of each call.
 */
public class NvwaImServiceImpl implements NvwaImService {


    @Override
    public void login(long uid, Object token) {
        // The token is forwarded as a plain Object, so which token types are accepted is decided
        // by NvwaImSdk.login, not here.
        NvwaImSdk.getInstance().login(uid, token);
    }

    @Override
    public void logout() {
        // Nothing in this class removes the listeners registered through the methods below;
        // whatever logout clears is up to NvwaImSdk.
        NvwaImSdk.getInstance().logout();
    }

    @Override
    public void init() {
        // This class adds no check that init ran before login or any other call, so any required
        // ordering is left to NvwaImSdk.
        NvwaImSdk.getInstance().init();
    }

    /**
     * 注册新会话监听
     */
    @Override
    public <T extends NWConversationEntity<?>> void registerConversationListener(Class<T> clazz,
                                                                                 OnNewConversationListener<T> onNewConversationListener) {
        // The Class token travels with the listener; removal later takes only the listener object,
        // so the caller must keep a reference to the same listener to undo this registration.
        NvwaImSdk.getInstance().heartbeatManager.registerConversationListener(clazz, onNewConversationListener);
    }

    @Override
    public void unRegisterNewConversationListener(OnNewConversationListener<?> onNewConversationListener) {
        // The wildcard lets a listener registered for any entity type T be passed for removal.
        NvwaImSdk.getInstance().heartbeatManager.unRegisterNewConversationListener(onNewConversationListener);
    }

    @Override
    public <T extends NWRspTotalUnReadCountEntity<?>> void getTotalUnreadCount(NWTotalUnreadCountRequest reqTotalUnreadCountEntity, Class<T> clazz, CommonListener<T> commonListener) {
        // The request object is handed on as is, and the count arrives through commonListener as
        // type T; this query is separate from the listener registered by
        // registerTotalUnReadCountListener.
        NvwaImSdk.getInstance().heartbeatManager.getTotalUnreadCount(reqTotalUnreadCountEntity, clazz, commonListener);
    }

    @Override
    public void registerTotalUnReadCountListener(TotalUnreadCountChangeListener totalUnreadCountChangeListener) {
        // Registration and its removal below both go to heartbeatManager, so they act on the same
        // listener store.
        NvwaImSdk.getInstance().heartbeatManager.registerTotalUnReadCountListener(totalUnreadCountChangeListener);
    }

    @Override
    public void unRegisterTotalUnReadCountListener(TotalUnreadCountChangeListener totalUnreadCountChangeListener) {
        NvwaImSdk.getInstance().heartbeatManager.unRegisterTotalUnReadCountListener(totalUnreadCountChangeListener);
    }

    @Override
    public <T extends NWConversationEntity<?>> void getConversationList(NWConversationListRequest conversationListReq, Class<T> clazz, ConversationListListener<T> conversationListener) {
        // This call and getConversationHistoryList take the same request type; which list is
        // fetched is chosen only by the heartbeatManager method called, not by a request field.
        NvwaImSdk.getInstance().heartbeatManager.getConversationList(conversationListReq, clazz, conversationListener);
    }

    @Override
    public <T extends NWConversationEntity<?>> void getConversationHistoryList(NWConversationListRequest conversationListReq, Class<T> clazz, ConversationListListener<T> conversationListener) {
        NvwaImSdk.getInstance().heartbeatManager.getConversationHistoryList(conversationListReq, clazz, conversationListener);
    }

    @Override
    public <T extends NWRspMarkConversationReadEntity<?>> void markConversationMessageRead(NWMarkConversationReadRequest nwMarkConversationReadRequest, Class<T> clazz, CommonListener<T> commonListener) {
        // The interface name markConversationMessageRead maps to
        // heartbeatManager.markConversationRead; the response entity comes back through
        // commonListener.
        NvwaImSdk.getInstance().heartbeatManager.markConversationRead(nwMarkConversationReadRequest, clazz, commonListener);
    }

    /**
     * 会话属性变化通知
     */
    @Override
    public <T extends NWConversationEntity<?>> void registerConversationPropertyUpdateListener(Class<T> type,
                                                                                               ConversationPropertyUpdateListener<T> conversationPropertyUpdateListener) {
        // The listener is registered together with a type token, so updates reach it as entities
        // of class T.
        NvwaImSdk.getInstance().heartbeatManager.registerConversationPropertyUpdateListener(type, conversationPropertyUpdateListener);
    }

    /**
     * 取消注册会话属性
     */
    @Override
    public void unRegisterConversationPropertyUpdateLister() {
        // Takes no listener, so the caller cannot choose which property listener to remove; what
        // gets cleared is decided entirely by heartbeatManager.
        NvwaImSdk.getInstance().heartbeatManager.unRegisterConversationPropertyUpdateLister();
    }

    /**
     * 获取指定会话消息列表
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void getChatMessageList(NWChatMessageRequest chatMessageReq,
                                                                      Class<T> clazz,
                                                                      ChatMessageListener<T> chatMessageListener) {
        // Maps to lifecycleManager.loadMessages, while the history variant below uses
        // loadOlderMessages with the same request type, so the method called, not the request,
        // selects which list is loaded.
        NvwaImSdk.getInstance().lifecycleManager.loadMessages(chatMessageReq, clazz, chatMessageListener);
    }

    /**
     * 获取指定会话历史消息列表
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void getChatMessageHistoryList(NWChatMessageRequest chatMessageReq, Class<T> clazz, ChatMessageListener<T> chatMessageListener) {
        NvwaImSdk.getInstance().lifecycleManager.loadOlderMessages(chatMessageReq, clazz, chatMessageListener);
    }


    /**
     * 获取群成员列表
     */
    @Override
    public <T extends NWRspGroupMemberListEntity<?, ?>> void getGroupMemberList(NWGetGroupMemberListRequest getGroupMemberListRequest, Class<T> clazz, CommonListener<T> commonListener) {
        // This call and createGroup, joinGroup, quitGroup, kickoutGroup and dismissGroup below all
        // go to the SDK's pushRegistry field, with request, Class token and listener passed
        // unchanged.
        NvwaImSdk.getInstance().pushRegistry.getGroupMemberList(getGroupMemberListRequest, clazz, commonListener);
    }

    @Override
    public <T extends NWGroupInfoEntity<?>> void createGroup(NWCreateGroupRequest nwCreateGroupRequest, Class<T> clazz, CommonListener<T> commonListener) {
        NvwaImSdk.getInstance().pushRegistry.createGroup(nwCreateGroupRequest, clazz, commonListener);

    }

    @Override
    public <T extends NWRspjoinGroupEntity<?>> void joinGroup(NWJoinGroupRequest nwJoinGroupRequest, Class<T> clazz, CommonListener<T> commonListener) {
        NvwaImSdk.getInstance().pushRegistry.joinGroup(nwJoinGroupRequest, clazz, commonListener);

    }

    @Override
    public <T extends NWRspQuitGroupEntity<?>> void quitGroup(NWQuitGroupRequest nwQuitGroupRequest, Class<T> clazz, CommonListener<T> commonListener) {
        NvwaImSdk.getInstance().pushRegistry.quitGroup(nwQuitGroupRequest, clazz, commonListener);

    }

    @Override
    public <T extends NWRspKickoutGroupEntity<?>> void kickoutGroup(NWKickoutGroupRequest nwKickoutGroupRequest, Class<T> clazz, CommonListener<T> commonListener) {
        // Kicking out is forwarded under the same name kickoutGroup; the request object decides
        // who is removed.
        NvwaImSdk.getInstance().pushRegistry.kickoutGroup(nwKickoutGroupRequest, clazz, commonListener);

    }

    @Override
    public <T extends NWRspDismissGroupEntity<?>> void dismissGroup(NWDismissGroupRequest nwDismissGroupRequest, Class<T> clazz, CommonListener<T> commonListener) {
        NvwaImSdk.getInstance().pushRegistry.dismissGroup(nwDismissGroupRequest, clazz, commonListener);
    }


    /**
     * 注册IM长链接监听
     */
    @Override
    public void registerLongConnectionListener(ImLongConnectionListener longConnectionListener) {
        // Long-connection listeners are the only listeners added directly on NvwaImSdk rather than
        // on one of its manager fields.
        NvwaImSdk.getInstance().addLongConnectionListener(longConnectionListener);
    }

    /**
     * 取消注册IM长链接监听
     */
    @Override
    public void unRegisterImLongConnectionListener(ImLongConnectionListener longConnectionListener) {
        // Removal passes the listener object, so pass the same instance that was registered.
        NvwaImSdk.getInstance().removeLongConnectionListener(longConnectionListener);
    }

    /**
     * 注册新的聊天消息监听回调
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void registerNewChatMessageListener(long userId,
                                                                                  int conversationType,
                                                                                  Class<T> clazz,
                                                                                  OnNewChatMessageListener<T> onNewChatMessageListener) {
        // The listener is tied to the given userId and conversationType in the same call through
        // lifecycleManager.setConversation, rather than registered on its own.
        NvwaImSdk.getInstance().lifecycleManager.setConversation(userId, conversationType, clazz, onNewChatMessageListener);
    }

    /**
     * 取消注册新的聊天消息监听
     */
    @Override
    public void unRegisterNewChatMessageListener() {
        // Takes no listener and calls lifecycleManager.reset(), so one listener cannot be removed
        // selectively; the effect is whatever reset() does.
        NvwaImSdk.getInstance().lifecycleManager.reset();
    }

    @Override
    public <C extends BaseMessageContent, T extends NWChatMessageEntity<?>> void insertMessage(NWInsertMessageRequest<C> nwInsertMessageRequest, Class<T> clazz, CommonListener<T> commonListener) {
        // C is the content type carried by the insert request, while only the entity type T is
        // given as a Class token for the result.
        NvwaImSdk.getInstance().lifecycleManager.insertMessage(nwInsertMessageRequest, clazz, commonListener);

    }

    @Override
    public <T extends BaseMessageContent> void registerContentType(int type, Class<T> clazz) {
        // Registration is process-wide through the ContentTypeRegistry singleton and replaces any
        // class already mapped to the same type number, including the built-in defaults.
        ContentTypeRegistry.getInstance().registerContentType(type, clazz);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void sendGroupTextMessage(NWSendGroupTextMsgRequest nwSendGroupTextMsgRequest, Class<T> clazz, SendMsgListener<T> sendMsgListener) {

        // Each group or private send variant has its own lifecycleManager method; send results
        // arrive on SendMsgListener rather than CommonListener.
        NvwaImSdk.getInstance().lifecycleManager.sendGroupTextMessage(nwSendGroupTextMsgRequest, clazz, sendMsgListener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void sendGroupCustomMessage(NWSendGroupCustomMsgRequest<?> nwSendGroupCustomMsgRequest, Class<T> clazz, SendMsgListener<T> sendMsgListener) {

        // The custom request is accepted with any content type; this method does not check it
        // against ContentTypeRegistry before sending.
        NvwaImSdk.getInstance().lifecycleManager.sendGroupCustomMessage(nwSendGroupCustomMsgRequest, clazz, sendMsgListener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void sendGroupImageMessage(NWSendGroupImageMsgRequest nwSendGroupImageMsgRequest, Class<T> clazz, SendMsgListener<T> sendMsgListener) {
        NvwaImSdk.getInstance().lifecycleManager.sendGroupImageMessage(nwSendGroupImageMsgRequest, clazz, sendMsgListener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void sendPrivateTextMessage(NWSendPrivateTextMsgRequest nwSendPrivateTextMsgRequest, Class<T> clazz, SendMsgListener<T> sendMsgListener) {
        NvwaImSdk.getInstance().lifecycleManager.sendPrivateTextMessage(nwSendPrivateTextMsgRequest, clazz, sendMsgListener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void sendPrivateImageMessage(NWSendPrivateImageMsgRequest nwSendPrivateImageMsgRequest, Class<T> clazz, SendMsgListener<T> sendMessageListener) {
        NvwaImSdk.getInstance().lifecycleManager.sendPrivateImageMessage(nwSendPrivateImageMsgRequest, clazz, sendMessageListener);

    }

    @Override
    public <T extends NWChatMessageEntity<?>> void sendPrivateCustomMessage(NWSendPrivateCustomMsgRequest<?> nwSendPrivateCustomMsgRequest, Class<T> clazz, SendMsgListener<T> messageListener) {
        // Private custom sends mirror the group variant above, with a wildcard content type and
        // the entity type given as a Class token.
        NvwaImSdk.getInstance().lifecycleManager.sendPrivateCustomMessage(nwSendPrivateCustomMsgRequest, clazz, messageListener);

    }

    @Override
    public <T extends NWChatMessageEntity<?>> void resendGroupMsg(NWResendGroupMsgRequest<T> nwResendGroupMsgRequest, SendMsgListener<T> sendMsgListener) {
        // Resends take no Class token: the request is typed NWResendGroupMsgRequest<T>, so T is
        // fixed by the request itself and matches the listener.
        NvwaImSdk.getInstance().lifecycleManager.resendGroupMessage(nwResendGroupMsgRequest, sendMsgListener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void resendPrivateMsg(NWResendPrivateMsgRequest<T> nwResendPrivateMsgRequest, SendMsgListener<T> sendMsgListener) {
        // Forwards to lifecycleManager.resendPrivateMessage, whose name differs from
        // resendPrivateMsg; the typing rule is the same as for group resends.
        NvwaImSdk.getInstance().lifecycleManager.resendPrivateMessage(nwResendPrivateMsgRequest, sendMsgListener);

    }

    @Override
    public <T extends NWRspDeleteConversationEntity<?>> void deleteConversation(NWDeleteConversationRequest nvwaDeleteConversationRequest,
                                                                                Class<T> clazz,
                                                                                CommonListener<T> commonListener) {
        // Deletion goes to heartbeatManager, alongside the conversation list calls, and not to
        // lifecycleManager.
        NvwaImSdk.getInstance().heartbeatManager.deleteConversation(nvwaDeleteConversationRequest, clazz, commonListener);
    }

}
