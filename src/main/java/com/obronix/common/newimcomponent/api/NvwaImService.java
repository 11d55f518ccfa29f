/*
 * Declares the IM operations a caller reaches through one object: session setup, conversation and
 * message queries, group management, sending, and listener registration. Every method returns
 * void, so a result reaches the caller only through the listener passed in. Most query and send
 * methods take a request, a Class<T> and a listener typed by the same T, so the class token the
 * caller passes fixes the entity type its listener receives. The two resend methods take no class
 * token because their requests are already typed by T. Pushed events come through listeners in
 * register and unregister pairs, and two of the unregister methods take no argument.
 */
package com.obronix.common.newimcomponent.api;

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
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

/**
 * The IM SDK as other components and the Flutter plugin call it (NewImComponent registers it):
 * login, conversations, messages, groups and the long connection's IM pushes.
 */
public interface NvwaImService {

    /**
     * The token is typed Object, so the interface sets no form for it and the caller and the
     * implementation must agree on what is passed. The uid is a long, the same width as the
     * target, group and member ids used across the request types.
     */
    void login(long uid, Object token);

    /**
     * Takes no arguments and offers no listener, so this call gives the caller nothing back about
     * how the logout went.
     */
    void logout();

    /**
     * Takes no arguments and reports nothing back; the interface fixes no order between init and
     * login, so any order needed is set by the implementation.
     */
    void init();

    <T extends NWConversationEntity<?>> void registerConversationListener(
            Class<T> clazz,
            OnNewConversationListener<T> onNewConversationListener);

    /**
     * The wildcard lets any listener be passed, so the instance given to
     * registerConversationListener can be handed back here whatever T it was registered with.
     */
    void unRegisterNewConversationListener(OnNewConversationListener<?> onNewConversationListener);

    <T extends NWRspTotalUnReadCountEntity<?>> void getTotalUnreadCount(
            NWTotalUnreadCountRequest reqTotalUnreadCountEntity,
            Class<T> clazz,
            CommonListener<T> commonListener);

    /**
     * The listener is given a long count, as wide as the long unread_count of
     * NWRspTotalUnReadCountEntity, so totals beyond the int range fit.
     */
    void registerTotalUnReadCountListener(TotalUnreadCountChangeListener totalUnreadCountChangeListener);

    /**
     * Takes the listener to drop, so a caller passes the same instance it registered; the
     * interface says nothing of a listener that was never registered.
     */
    void unRegisterTotalUnReadCountListener(TotalUnreadCountChangeListener totalUnreadCountChangeListener);

    <T extends NWConversationEntity<?>> void getConversationList(
            NWConversationListRequest conversationListReq,
            Class<T> clazz,
            ConversationListListener<T> conversationListener);

    <T extends NWConversationEntity<?>> void getConversationHistoryList(
            NWConversationListRequest conversationListReq,
            Class<T> clazz,
            ConversationListListener<T> conversationListener);

    <T extends NWRspMarkConversationReadEntity<?>> void markConversationMessageRead(
            NWMarkConversationReadRequest nwMarkConversationReadRequest,
            Class<T> clazz,
            CommonListener<T> commonListener);

    <T extends NWConversationEntity<?>> void registerConversationPropertyUpdateListener(
            Class<T> type,
            ConversationPropertyUpdateListener<T> conversationPropertyUpdateListener);

    /**
     * Takes no argument, while the register call takes a type and a listener, so a caller cannot
     * name here which listener to drop.
     */
    void unRegisterConversationPropertyUpdateLister();

    <T extends NWChatMessageEntity<?>> void getChatMessageList(
            NWChatMessageRequest chatMessageReq,
            Class<T> clazz,
            ChatMessageListener<T> chatMessageListener);

    <T extends NWChatMessageEntity<?>> void getChatMessageHistoryList(
            NWChatMessageRequest chatMessageReq,
            Class<T> clazz,
            ChatMessageListener<T> chatMessageListener);

    <T extends NWRspGroupMemberListEntity<?, ?>> void getGroupMemberList(
            NWGetGroupMemberListRequest getGroupMemberListRequest,
            Class<T> clazz,
            CommonListener<T> commonListener);

    <T extends NWGroupInfoEntity<?>> void createGroup(
            NWCreateGroupRequest nwCreateGroupRequest,
            Class<T> clazz,
            CommonListener<T> commonListener);

    <T extends NWRspjoinGroupEntity<?>> void joinGroup(
            NWJoinGroupRequest nwJoinGroupRequest,
            Class<T> clazz,
            CommonListener<T> commonListener);

    <T extends NWRspQuitGroupEntity<?>> void quitGroup(
            NWQuitGroupRequest nwQuitGroupRequest,
            Class<T> clazz,
            CommonListener<T> commonListener);

    <T extends NWRspKickoutGroupEntity<?>> void kickoutGroup(
            NWKickoutGroupRequest nwKickoutGroupRequest,
            Class<T> clazz,
            CommonListener<T> commonListener);

    <T extends NWRspDismissGroupEntity<?>> void dismissGroup(
            NWDismissGroupRequest nwDismissGroupRequest,
            Class<T> clazz,
            CommonListener<T> commonListener);

    /**
     * The listener gets each pushed item as a type string and a JSONObject body rather than a
     * typed entity, so reading the body is left to the listener.
     */
    void registerLongConnectionListener(ImLongConnectionListener longConnectionListener);

    /**
     * Its name carries Im where the register call's does not; pass the same instance that was
     * given to registerLongConnectionListener.
     */
    void unRegisterImLongConnectionListener(ImLongConnectionListener longConnectionListener);

    <T extends NWChatMessageEntity<?>> void registerNewChatMessageListener(
            long userId,
            int conversationType,
            Class<T> clazz,
            OnNewChatMessageListener<T> onNewChatMessageListener);

    /**
     * Takes no argument, while its register counterpart takes a user id, a conversation type, a
     * class and a listener; nothing here picks which registration is dropped.
     */
    void unRegisterNewChatMessageListener();

    <C extends BaseMessageContent, T extends NWChatMessageEntity<?>> void insertMessage(
            NWInsertMessageRequest<C> nwInsertMessageRequest,
            Class<T> clazz,
            CommonListener<T> commonListener);

    <T extends BaseMessageContent> void registerContentType(int type, Class<T> clazz);

    <T extends NWChatMessageEntity<?>> void sendGroupTextMessage(
            NWSendGroupTextMsgRequest nwSendGroupTextMsgRequest,
            Class<T> clazz,
            SendMsgListener<T> sendMsgListener);

    <T extends NWChatMessageEntity<?>> void sendGroupCustomMessage(
            NWSendGroupCustomMsgRequest<?> nwSendGroupCustomMsgRequest,
            Class<T> clazz,
            SendMsgListener<T> sendMsgListener);

    <T extends NWChatMessageEntity<?>> void sendGroupImageMessage(
            NWSendGroupImageMsgRequest nwSendGroupImageMsgRequest,
            Class<T> clazz,
            SendMsgListener<T> sendMsgListener);

    <T extends NWChatMessageEntity<?>> void sendPrivateTextMessage(
            NWSendPrivateTextMsgRequest nwSendPrivateTextMsgRequest,
            Class<T> clazz,
            SendMsgListener<T> sendMsgListener);

    <T extends NWChatMessageEntity<?>> void sendPrivateImageMessage(
            NWSendPrivateImageMsgRequest nwSendPrivateImageMsgRequest,
            Class<T> clazz,
            SendMsgListener<T> sendMessageListener);

    <T extends NWChatMessageEntity<?>> void sendPrivateCustomMessage(
            NWSendPrivateCustomMsgRequest<?> nwSendPrivateCustomMsgRequest,
            Class<T> clazz,
            SendMsgListener<T> messageListener);

    <T extends NWChatMessageEntity<?>> void resendGroupMsg(
            NWResendGroupMsgRequest<T> nwResendGroupMsgRequest,
            SendMsgListener<T> sendMsgListener);

    <T extends NWChatMessageEntity<?>> void resendPrivateMsg(
            NWResendPrivateMsgRequest<T> nwResendPrivateMsgRequest,
            SendMsgListener<T> sendMsgListener);

    <T extends NWRspDeleteConversationEntity<?>> void deleteConversation(
            NWDeleteConversationRequest nvwaDeleteConversationRequest,
            Class<T> clazz,
            CommonListener<T> commonListener);
}
