/*
 * Exposes the IM service's messaging operations to Flutter. registerHandlers binds each method
 * name to a private method. Each method reads its arguments through a converter and calls the
 * service from ImServiceLocator. Send, resend and insert calls reply success at once, and their
 * real outcome arrives later as channel events: "sendMsgCallback" or "insertMessageCallback", both
 * echoing the caller's message_tag. Registering a chat listener pushes incoming messages as
 * "onNewMessage" events. List queries instead answer their pending result through ChatListCallback
 * or HistoryListCallback.
 */
package com.obronix.common.nvwa_im.conversation;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.ImServiceLocator;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.OnNewChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.SendMsgListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendPrivateMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupTextMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateTextMsgRequest;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.nvwa_im.MethodRegistry;
import com.obronix.common.nvwa_im.NvwaImDelegate;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;
import com.obronix.common.nvwa_im.entity.ResponseMaps;
import com.obronix.common.nvwa_im.entity.converter.ChatMessageRequestConverter;
import com.obronix.common.nvwa_im.entity.converter.InsertMessageConverter;
import com.obronix.common.nvwa_im.entity.converter.ResendGroupMessageConverter;
import com.obronix.common.nvwa_im.entity.converter.ResendPrivateMessageConverter;
import com.obronix.common.nvwa_im.entity.converter.SendGroupCustomMessageConverter;
import com.obronix.common.nvwa_im.entity.converter.SendGroupImageMessageConverter;
import com.obronix.common.nvwa_im.entity.converter.SendGroupTextMessageConverter;
import com.obronix.common.nvwa_im.entity.converter.SendPrivateCustomMessageConverter;
import com.obronix.common.nvwa_im.entity.converter.SendPrivateImageMessageConverter;
import com.obronix.common.nvwa_im.entity.converter.SendPrivateTextMessageConverter;
import com.obronix.common.nvwa_im.json.ImJsonBridge;
import com.obronix.common.nvwa_im.json.LongConverter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class MessageHandler {
    MethodRegistry registry;

    public MessageHandler(MethodRegistry registry) {
        this.registry = registry;
    }

    /**
     * Holds only the most recently registered new-message listener; registering again replaces
     * this reference.
     */
    private OnNewChatMessageListener chatListener;

    /**
     * Must run before Flutter calls any of these names, or dispatch answers notImplemented.
     */
    public void registerHandlers() {
        registry.register("registerNewChatMessageListener", this::registerNewChatMessageListener2);
        registry.register("unRegisterNewChatMessageListener", this::unRegisterNewChatMessageListener2);
        registry.register("sendPrivateTextMessage", this::sendPrivateTextMessage2);
        registry.register("sendGroupTextMessage", this::sendGroupTextMessage2);
        registry.register("sendPrivateImageMessage", this::sendPrivateImageMessage2);
        registry.register("sendGroupImageMessage", this::sendGroupImageMessage2);
        registry.register("resendPrivateMsg", this::resendPrivateMsg2);
        registry.register("resendGroupMsg", this::resendGroupMsg2);
        registry.register("getChatMessageList", this::getChatMessageList2);
        registry.register("getChatMessageHistoryList", this::getChatMessageHistoryList2);
        registry.register("sendPrivateCustomMessage", this::sendPrivateCustomMessage2);
        registry.register("sendGroupCustomMessage", this::sendGroupCustomMessage2);
        registry.register("insertMessage", this::insertMessage2);
    }

    private void registerNewChatMessageListener2(MethodCall call, MethodChannel.Result result) {
        long targetId = LongConverter.toLong(call.argument("target_id"));
        // Unboxed straight to int, so a missing conversation_type throws, and dispatchCall turns
        // that into an error reply.
        int conversationType = call.argument("conversation_type");
        // Captures targetId, so every batch of incoming messages is tagged with the conversation
        // it was registered for before being converted and sent to Flutter.
        chatListener = new OnNewChatMessageListener<NWChatMessageEntityForFlutter>() {
            @Override
            public void onNewMessage(List<NWChatMessageEntityForFlutter> list) {
                Map parmas = new HashMap();
                parmas.put("target_id", targetId);
                parmas.put("message_list", list);
                ImJsonBridge.getInstance().convertToMap(parmas, new Action1<Map>() {
                    @Override
                    public void call(Map map) {
                        IKLog.i("NvwaImPlugin", "onNewMsg:" + map);
                        // 把聊天内容返回给flutter页面
                        NvwaImDelegate.getInstance().sendEvent("onNewMessage", ResponseMaps.successWithData(map));
                    }
                });
            }
        };
        // The entity class tells the service to build NWChatMessageEntityForFlutter objects, which
        // ImJsonBridge later turns into maps.
        ImServiceLocator.getService().registerNewChatMessageListener(targetId, conversationType, NWChatMessageEntityForFlutter.class, chatListener);
        result.success(ResponseMaps.success());
    }

    private void unRegisterNewChatMessageListener2(MethodCall call, MethodChannel.Result result) {
        // Takes no target, so it removes whatever listener the service holds, not one chosen by
        // id.
        ImServiceLocator.getService().unRegisterNewChatMessageListener();
        chatListener = null;
        result.success(ResponseMaps.success());
    }

    /**
     * One instance per send or resend, carrying the Flutter-chosen tag so later events can be
     * matched to the request. All three callbacks emit {message, message_tag}; onSending and
     * onSuccess use the same successWithData envelope, so they differ only in the message content.
     */
    class SendMsgHandler<T extends NWChatMessageEntity<?>> implements SendMsgListener<T> {
        long messageTag;

        public SendMsgHandler(long tag) {
            this.messageTag = tag;
        }

        @Override
        public void onFailed(int errorCode, String message, T entity) {
            // A failure still carries the converted entity, with failureWithData adding the error
            // code and text.
            ImJsonBridge.getInstance().convertToMap(entity, new Action1<Map>() {
                @Override
                public void call(Map msg) {
                    Map args = new HashMap();
                    args.put("message", msg);
                    args.put("message_tag", messageTag);
                    sendMsgCallback(ResponseMaps.failureWithData(errorCode, message, args));
                }
            });
        }

        @Override
        public void onSending(T entity) {
            ImJsonBridge.getInstance().convertToMap(entity, new Action1<Map>() {
                @Override
                public void call(Map msg) {
                    Map args = new HashMap();
                    args.put("message", msg);
                    args.put("message_tag", messageTag);
                    sendMsgCallback(ResponseMaps.successWithData(args));
                }
            });
        }

        @Override
        public void onSuccess(T entity) {
            ImJsonBridge.getInstance().convertToMap(entity, new Action1<Map>() {
                @Override
                public void call(Map msg) {
                    Map args = new HashMap();
                    args.put("message", msg);
                    args.put("message_tag", messageTag);
                    sendMsgCallback(ResponseMaps.successWithData(args));
                }
            });
        }
    }

    /**
     * Every send progress event shares this one event name; Flutter tells requests apart by
     * message_tag.
     */
    private void sendMsgCallback(Map<String, Object> map) {
        NvwaImDelegate.getInstance().sendEvent("sendMsgCallback", map);
    }

    private void sendPrivateTextMessage2(MethodCall call, MethodChannel.Result result) {
        // The tag is only echoed back in events; it is not passed to the service.
        long tag = (long) call.argument("message_tag");
        NWSendPrivateTextMsgRequest request = SendPrivateTextMessageConverter.fromMethodCall(call);
        ImServiceLocator.getService().sendPrivateTextMessage(
                request,
                NWChatMessageEntityForFlutter.class,
                new SendMsgHandler<NWChatMessageEntityForFlutter>(tag)
        );
        // This reply only means the request was handed to the service; delivery status comes later
        // through sendMsgCallback.
        result.success(ResponseMaps.success());
    }

    private void sendGroupTextMessage2(MethodCall call, MethodChannel.Result result) {
        long tag = (long) call.argument("message_tag");
        NWSendGroupTextMsgRequest request = SendGroupTextMessageConverter.fromMethodCall(call);
        ImServiceLocator.getService().sendGroupTextMessage(
                request,
                NWChatMessageEntityForFlutter.class,
                new SendMsgHandler<NWChatMessageEntityForFlutter>(tag)
        );
        result.success(ResponseMaps.success());
    }

    private void sendPrivateImageMessage2(MethodCall call, MethodChannel.Result result) {
        long tag = (long) call.argument("message_tag");
        NWSendPrivateImageMsgRequest request = SendPrivateImageMessageConverter.fromMethodCall(call);
        ImServiceLocator.getService().sendPrivateImageMessage(
                request,
                NWChatMessageEntityForFlutter.class,
                new SendMsgHandler<NWChatMessageEntityForFlutter>(tag)
        );
        result.success(ResponseMaps.success());
    }

    private void sendGroupImageMessage2(MethodCall call, MethodChannel.Result result) {
        long tag = (long) call.argument("message_tag");
        NWSendGroupImageMsgRequest request = SendGroupImageMessageConverter.fromMethodCall(call);
        ImServiceLocator.getService().sendGroupImageMessage(
                request,
                NWChatMessageEntityForFlutter.class,
                new SendMsgHandler<NWChatMessageEntityForFlutter>(tag)
        );
        result.success(ResponseMaps.success());
    }

    /**
     * Unlike the send methods, no entity class is passed, and the converter object itself is the
     * request; the handler's entity type is inferred from resendGroupMsg.
     */
    public void resendGroupMsg2(MethodCall call, MethodChannel.Result result) {
        long tag = (long) call.argument("message_tag");
        ResendGroupMessageConverter info = ResendGroupMessageConverter.fromMethodCall(call);
        ImServiceLocator.getService().resendGroupMsg(
                info,
                new SendMsgHandler<>(tag)
        );
        result.success(ResponseMaps.success());
    }

    /**
     * No immediate reply here; ChatListCallback answers this result once the service reports back.
     */
    private void getChatMessageList2(MethodCall call, MethodChannel.Result result) {
        NWChatMessageRequest request = ChatMessageRequestConverter.fromMethodCall(call);
        ImServiceLocator.getService().getChatMessageList(
                request,
                NWChatMessageEntityForFlutter.class,
                new ChatListCallback(this, request, result)
        );
    }

    /**
     * Same flow as getChatMessageList2, except the query goes to the history list and
     * HistoryListCallback answers the result.
     */
    private void getChatMessageHistoryList2(MethodCall call, MethodChannel.Result result) {
        NWChatMessageRequest request = ChatMessageRequestConverter.fromMethodCall(call);
        ImServiceLocator.getService().getChatMessageHistoryList(
                request,
                NWChatMessageEntityForFlutter.class,
                new HistoryListCallback(this, request, result)
        );
    }

    private void resendPrivateMsg2(MethodCall call, MethodChannel.Result result) {
        long tag = (long) call.argument("message_tag");
        NWResendPrivateMsgRequest request = ResendPrivateMessageConverter.fromMethodCall(call);
        // No entity class is passed here either; the listener's type parameter is inferred from
        // resendPrivateMsg.
        ImServiceLocator.getService().resendPrivateMsg(
                request,
                new SendMsgHandler<>(tag)
        );
        result.success(ResponseMaps.success());
    }

    private void sendPrivateCustomMessage2(MethodCall call, MethodChannel.Result result) {
        long tag = (long) call.argument("message_tag");
        // Custom content is typed as BaseMessageContent, so the converter builds the content from
        // the call arguments.
        NWSendPrivateCustomMsgRequest<BaseMessageContent> request = SendPrivateCustomMessageConverter.fromMethodCall(call);
        ImServiceLocator.getService().sendPrivateCustomMessage(
                request,
                NWChatMessageEntityForFlutter.class,
                new SendMsgHandler<NWChatMessageEntityForFlutter>(tag)
        );
        result.success(ResponseMaps.success());
    }


    private void sendGroupCustomMessage2(MethodCall call, MethodChannel.Result result) {
        long tag = (long) call.argument("message_tag");
        // Group version of the custom send: same tag echo, same immediate success, and events
        // arrive through sendMsgCallback.
        NWSendGroupCustomMsgRequest<BaseMessageContent> request = SendGroupCustomMessageConverter.fromMethodCall(call);
        ImServiceLocator.getService().sendGroupCustomMessage(
                request,
                NWChatMessageEntityForFlutter.class,
                new SendMsgHandler<NWChatMessageEntityForFlutter>(tag)
        );
        result.success(ResponseMaps.success());
    }


    private void insertMessageCallback(Map<String, Object> map) {
        // Separate event name from send progress, so insert outcomes are never confused with sends
        // that use the same tag.
        NvwaImDelegate.getInstance().sendEvent("insertMessageCallback", map);
    }

    private void insertMessage2(MethodCall call, MethodChannel.Result result) {
        long tag = (long) call.argument("message_tag");
        InsertMessageConverter request = InsertMessageConverter.fromMethodCall(call);

        ImServiceLocator.getService().insertMessage(
                request,
                NWChatMessageEntityForFlutter.class,
                new CommonListener<NWChatMessageEntityForFlutter>() {
                    @Override
                    public void onSuccess(NWChatMessageEntityForFlutter message) {
                        ImJsonBridge.getInstance().convertToMap(message, new Action1<Map>() {
                            @Override
                            public void call(Map msg) {
                                // This local result is the payload map; it shadows the outer
                                // MethodChannel.Result, which has already been answered by then.
                                Map result = new HashMap();
                                result.put("message", msg);
                                result.put("message_tag", tag);
                                insertMessageCallback(ResponseMaps.successWithData(result));
                            }
                        });
                    }

                    @Override
                    public void onFailed(int i, String s) {
                        // A failed insert has no entity, so only the tag and the error code and
                        // text are reported.
                        Map args = new HashMap();
                        args.put("message_tag", tag);
                        insertMessageCallback(ResponseMaps.failureWithData(i, s, args));
                    }
                });
        // Answered before the insert finishes; the outcome arrives through insertMessageCallback.
        result.success(ResponseMaps.success());
    }
}
