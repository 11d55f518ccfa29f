/*
 * Bridges Flutter method calls to the IM service. register binds each method name to a handler.
 * Each handler copies the Dart arguments into a request object and passes a reply object,
 * ListReply or EntityReply, which turns the service's result into a map through ImJsonBridge and
 * answers the channel. The listener handlers keep the active listener in static fields so a later
 * call can remove it. Events go out through NvwaImDelegate.
 */
package com.obronix.common.nvwa_im.conversation;

import com.obronix.common.newimcomponent.ImServiceLocator;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.ConversationListListener;
import com.obronix.common.newimcomponent.api.listener.ConversationPropertyUpdateListener;
import com.obronix.common.newimcomponent.api.listener.OnNewConversationListener;
import com.obronix.common.newimcomponent.api.listener.TotalUnreadCountChangeListener;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWRspDeleteConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWRspMarkConversationReadEntity;
import com.obronix.common.newimcomponent.api.model.NWRspTotalUnReadCountEntity;
import com.obronix.common.newimcomponent.api.model.request.NWConversationListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDeleteConversationRequest;
import com.obronix.common.newimcomponent.api.model.request.NWGetGroupMemberListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWMarkConversationReadRequest;
import com.obronix.common.newimcomponent.api.model.request.NWTotalUnreadCountRequest;
import com.obronix.common.newimcomponent.api.model.response.NWRspGroupMemberListEntity;
import com.obronix.common.nvwa_im.MethodRegistry;
import com.obronix.common.nvwa_im.NvwaImDelegate;
import com.obronix.common.nvwa_im.entity.ResponseMaps;
import com.obronix.common.nvwa_im.json.ImJsonBridge;
import com.obronix.common.nvwa_im.json.LongConverter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the conversation methods (named as the NvwaImService methods) and the group member list.
 * Lists and counts are answered when the server replies, failures as failure maps. The three
 * listeners are one each for the process (registering again replaces one) and reach Dart as the
 * events onNewConversation and onConversationPropertyUpdate {conversation_list} and
 * onTotalUnreadCountChange {unread_count}.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ConversationChannelHandler {

    // The field is static, so all handler instances share it. It holds the listener registered
    // last, so that listener can be removed from the service before a new one replaces it, and on
    // unregister.
    private static OnNewConversationListener<NWConversationEntity> conversationListener;
    // Follows the same rule for the unread count listener: it is null when none is registered
    // here.
    private static TotalUnreadCountChangeListener unreadCountListener;

    private final MethodRegistry registry;

    public ConversationChannelHandler(MethodRegistry registry) {
        this.registry = registry;
    }

    // Each name must match the method string Dart sends character for character, including
    // unRegisterConversationPropertyUpdateLister, so renaming one breaks that call.
    public void register() {
        registry.register("getConversationList", this::getConversationList);
        registry.register("getConversationHistoryList", this::getConversationHistoryList);
        registry.register("getTotalUnreadCount", this::getTotalUnreadCount);
        registry.register("registerTotalUnReadCountListener", this::registerTotalUnReadCountListener);
        registry.register("unRegisterTotalUnReadCountListener", this::unRegisterTotalUnReadCountListener);
        registry.register("markConversationMessageRead", this::markConversationMessageRead);
        registry.register("deleteConversation", this::deleteConversation);
        registry.register("registerConversationListener", this::registerConversationListener);
        registry.register("unRegisterNewConversationListener", this::unRegisterNewConversationListener);
        registry.register("registerConversationPropertyUpdateListener", this::registerConversationPropertyUpdateListener);
        registry.register("unRegisterConversationPropertyUpdateLister", this::unRegisterConversationPropertyUpdateLister);
        registry.register("getGroupMemberList", this::getGroupMemberList);
    }

    // Only the extra argument is passed. ListReply answers with conversation_list and has_more
    // once the service replies.
    private void getConversationList(MethodCall call, MethodChannel.Result result) {
        NWConversationListRequest request = new NWConversationListRequest();
        request.extra = call.argument("extra");
        ImServiceLocator.getService().getConversationList(request, NWConversationEntity.class, new ListReply(result));
    }

    // Uses the same request shape as getConversationList, but asks for the history list. Both
    // reuse ListReply.
    private void getConversationHistoryList(MethodCall call, MethodChannel.Result result) {
        NWConversationListRequest request = new NWConversationListRequest();
        request.extra = call.argument("extra");
        ImServiceLocator.getService().getConversationHistoryList(request, NWConversationEntity.class, new ListReply(result));
    }

    // The service's NWRspTotalUnReadCountEntity reaches Dart as a map through EntityReply.
    private void getTotalUnreadCount(MethodCall call, MethodChannel.Result result) {
        NWTotalUnreadCountRequest request = new NWTotalUnreadCountRequest();
        request.extra = call.argument("extra");
        ImServiceLocator.getService().getTotalUnreadCount(request, NWRspTotalUnReadCountEntity.class, new EntityReply(result));
    }

    // The old listener is removed from the service first, so only one sends
    // onTotalUnreadCountChange events. The call is answered at once, before any count arrives.
    private void registerTotalUnReadCountListener(MethodCall call, MethodChannel.Result result) {
        if (unreadCountListener != null) {
            ImServiceLocator.getService().unRegisterTotalUnReadCountListener(unreadCountListener);
        }
        // Each count change is wrapped as {unread_count: count} and sent as a success event.
        unreadCountListener = count -> {
            Map data = new HashMap();
            data.put("unread_count", count);
            NvwaImDelegate.getInstance().sendEvent("onTotalUnreadCountChange", ResponseMaps.successWithData(data));
        };
        ImServiceLocator.getService().registerTotalUnReadCountListener(unreadCountListener);
        result.success(ResponseMaps.success());
    }

    // The current field is passed even when it is null, so what happens then is up to the service.
    // Clearing the field lets the next register skip the removal.
    private void unRegisterTotalUnReadCountListener(MethodCall call, MethodChannel.Result result) {
        ImServiceLocator.getService().unRegisterTotalUnReadCountListener(unreadCountListener);
        unreadCountListener = null;
        result.success(ResponseMaps.success());
    }

    // target_id goes through LongConverter because Flutter's codec delivers small ints as Integer
    // and large ones as Long. conversation_type is read as an Integer.
    private void markConversationMessageRead(MethodCall call, MethodChannel.Result result) {
        NWMarkConversationReadRequest request = new NWMarkConversationReadRequest();
        request.targetId = LongConverter.toLong(call.argument("target_id"));
        request.conversationType = call.<Integer>argument("conversation_type");
        request.extra = call.argument("extra");
        ImServiceLocator.getService().markConversationMessageRead(request, NWRspMarkConversationReadEntity.class,
                new EntityReply(result));
    }

    // Arguments are handled as in markConversationMessageRead: target_id through LongConverter,
    // conversation_type as an Integer, extra as given.
    private void deleteConversation(MethodCall call, MethodChannel.Result result) {
        NWDeleteConversationRequest request = new NWDeleteConversationRequest();
        request.targetId = LongConverter.toLong(call.argument("target_id"));
        request.conversationType = call.<Integer>argument("conversation_type");
        request.extra = call.argument("extra");
        ImServiceLocator.getService().deleteConversation(request, NWRspDeleteConversationEntity.class, new EntityReply(result));
    }

    // Uses the same replace-then-register order as the unread count listener, so one
    // onNewConversation listener is active at a time.
    private void registerConversationListener(MethodCall call, MethodChannel.Result result) {
        if (conversationListener != null) {
            ImServiceLocator.getService().unRegisterNewConversationListener(conversationListener);
        }
        conversationListener = list -> sendList("onNewConversation", list);
        ImServiceLocator.getService().registerConversationListener(NWConversationEntity.class, conversationListener);
        result.success(ResponseMaps.success());
    }

    private void unRegisterNewConversationListener(MethodCall call, MethodChannel.Result result) {
        ImServiceLocator.getService().unRegisterNewConversationListener(conversationListener);
        conversationListener = null;
        result.success(ResponseMaps.success());
    }

    // Unlike the other two listeners, this one is not kept in a field. A second registration
    // passes the service a new lambda, and whether it replaces the first is up to the service. The
    // cast gives the lambda its listener type.
    private void registerConversationPropertyUpdateListener(MethodCall call, MethodChannel.Result result) {
        ImServiceLocator.getService().registerConversationPropertyUpdateListener(NWConversationEntity.class,
                (ConversationPropertyUpdateListener<NWConversationEntity>) list -> sendList("onConversationPropertyUpdate", list));
        result.success(ResponseMaps.success());
    }

    // No listener is passed; the service removes its property update listener itself.
    private void unRegisterConversationPropertyUpdateLister(MethodCall call, MethodChannel.Result result) {
        ImServiceLocator.getService().unRegisterConversationPropertyUpdateLister();
        result.success(ResponseMaps.success());
    }

    // Here target_id is the group id, and cursor is passed on as Dart gives it.
    private void getGroupMemberList(MethodCall call, MethodChannel.Result result) {
        NWGetGroupMemberListRequest request = new NWGetGroupMemberListRequest();
        request.groupId = LongConverter.toLong(call.argument("target_id"));
        request.cursor = call.argument("cursor");
        request.extra = call.argument("extra");
        ImServiceLocator.getService().getGroupMemberList(request, NWRspGroupMemberListEntity.class, new EntityReply(result));
    }

    // The event is sent from the callback that ImJsonBridge calls with the converted map, not
    // directly from this method.
    private static void sendList(String event, List<NWConversationEntity> list) {
        Map data = new HashMap();
        data.put("conversation_list", list);
        ImJsonBridge.getInstance().convertToMap(data,
                map -> NvwaImDelegate.getInstance().sendEvent(event, ResponseMaps.successWithData(map)));
    }

    /** Answers one list call with {conversation_list, has_more}. */
    private static class ListReply implements ConversationListListener<NWConversationEntity> {
        /**
         * The channel result is answered once, either on success or on failure.
         */
        final MethodChannel.Result result;

        ListReply(MethodChannel.Result result) {
            this.result = result;
        }

        @Override
        public void onSuccess(List<NWConversationEntity> list, boolean hasMore) {
            Map data = new HashMap();
            data.put("conversation_list", list);
            data.put("has_more", hasMore);
            ImJsonBridge.getInstance().convertToMap(data, map -> result.success(ResponseMaps.successWithData(map)));
        }

        @Override
        public void onFailed(int errorCode, String message) {
            result.success(ResponseMaps.failure(errorCode, message));
        }
    }

    /** Answers one call with the server's entity as the data map. */
    private static class EntityReply implements CommonListener {
        final MethodChannel.Result result;

        EntityReply(MethodChannel.Result result) {
            this.result = result;
        }

        @Override
        public void onSuccess(Object entity) {
            ImJsonBridge.getInstance().convertToMap(entity, map -> result.success(ResponseMaps.successWithData(map)));
        }

        @Override
        public void onFailed(int errorCode, String message) {
            result.success(ResponseMaps.failure(errorCode, message));
        }
    }
}
