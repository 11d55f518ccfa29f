/*
 * Keeps one open chat conversation in step between the local message database, the server and the
 * long connection, and delivers results to caller listeners on the Android main thread.
 * loadMessages serves the first local page or falls back to a server first-screen load,
 * loadOlderMessages pages backwards and syncNewMessages pages forwards, all sharing the
 * lastSequenceId and serverSequenceId cursors and the hasMore flag. setConversation stores the
 * target, type, entity class and listener that startListening's callbacks and dispatchNewMessages
 * read when they fire. Outgoing messages are saved before the network call, marked status 1 while
 * sending and 2 on failure, and on success the server's parsed copy is persisted with
 * updateMessage. Long-connection pushes for the open conversation are saved, dispatched at once,
 * and also schedule a delayed forward sync.
 */
package com.obronix.common.newimcomponent.internal;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.model.UserInfoEntity;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.newimcomponent.ImAppContext;
import com.obronix.common.newimcomponent.NvwaImSdk;
import com.obronix.common.newimcomponent.api.listener.ChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;
import com.obronix.common.newimcomponent.api.listener.OnNewChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.SendMsgListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWInsertMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWMarkConversationReadRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendGroupMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendPrivateMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupTextMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateTextMsgRequest;
import com.obronix.common.newimcomponent.db.ImDatabase2;
import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.debounce.DelayedTrigger;
import com.obronix.common.newimcomponent.domain.entity.MessageListResponse;
import com.obronix.common.newimcomponent.domain.entity.MessagePage;
import com.obronix.common.newimcomponent.domain.entity.RspFirstScreenEntity;
import com.obronix.common.newimcomponent.parser.MessageEntityUtils;
import com.obronix.common.newimcomponent.net.ChatNetHelper;
import com.obronix.common.newimcomponent.net.ImLongConnectionManager;
import com.obronix.common.newimcomponent.net.ImageUploadHelper;
import com.obronix.common.newimcomponent.net.error.ImDataException;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.ImageUploadRspEntity;
import com.obronix.common.newimcomponent.net.model.NWImageContent;
import com.obronix.common.newimcomponent.util.CollectionUtils2;
import com.obronix.common.newimcomponent.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Holds cursor and conversation state for one conversation at a time; the loaders, the
 * long-connection callback and the dispatcher below all read and write these shared fields.
 */
public class ImChatRepository {

    /**
     * Conversation type of the open chat: the private senders pass 1 and the group senders pass 2;
     * 0 means none is set, which makes the sync timer skip its run.
     */
    public int conversationType;
    /**
     * Id of the open chat's peer or group; 0 after reset, which also makes the timer skip.
     */
    public long targetId;
    /**
     * Last request extra seen by loadMessages or syncNewMessages, reused when the timer builds its
     * own sync request.
     */
    private Object extra;
    /**
     * Entity class used to parse long-connection pushes and timer syncs, set by setConversation.
     */
    private Class<? extends NWChatMessageEntity<?>> entityClass;
    /**
     * Receives new messages from pushes and syncs through dispatchNewMessages; set by
     * setConversation and cleared by reset.
     */
    private OnNewChatMessageListener listener;
    /**
     * Reset to 0 by loadMessages and moved after each page is served; loadOlderMessages and
     * loadHistoryFromServer pass it to queryMessages.
     */
    private long lastSequenceId = 0l; //本地记录已经拉取的最小版本，供消息定位游标使用
    /**
     * Set from the database by loadMessages, loadFirstScreen and each sync; syncNewMessages sends
     * it to the server as the start point for newer messages.
     */
    private long serverSequenceId = 0l; //本地记录已经拉取的最大版本，供消息定位游标使用
    /**
     * Whether the server reported older history; loadMessages sets it to true,
     * loadHistoryFromServer overwrites it with the server's flag, and loadOlderMessages only asks
     * the server while it is true.
     */
    private boolean hasMore = false;

    /**
     * Delayed trigger that runs a forward sync after pushes; its delay and callback are both set
     * in startListening.
     */
    private DelayedTrigger delayedTask = new DelayedTrigger();

    /**
     * Fetches an older page from the server, stores it, then re-reads the page from the database
     * so the listener gets entities built the same way as local ones. The server cursor is the
     * smallest stored version, while the local re-query uses lastSequenceId; on a rejected
     * response the listener hears onFailed and the chain ends without onSuccess.
     */
    private <T extends NWChatMessageEntity<?>> void loadHistoryFromServer(NWChatMessageRequest request, final Class<T> cls, final ChatMessageListener<T> listener) {
        final long userId = NvwaImSdk.getInstance().getUserId();

        // 首先查询本地数据库的最小ID，作为游标到服务器取数据
        ImDatabase2.getInstance().queryLastSequenceId(userId, request.targetId, request.conversationType)
                .flatMap(new Func1<Long, rx.Observable<RspNvwaDefault<MessageListResponse>>>() {
                    @Override
                    public rx.Observable<RspNvwaDefault<MessageListResponse>> call(Long aLong) {
                        // aLong is the smallest stored version id for this conversation, sent as
                        // the cursor for older history.
                        return ChatNetHelper.fetchHistoryMessages(request.conversationType, request.targetId, aLong, request.extra);
                    }
                })
                .doOnNext(new Action1<RspNvwaDefault<MessageListResponse>>() {
                    @Override
                    public void call(RspNvwaDefault<MessageListResponse> rnd) {
                        // A rejected response is reported here and then dropped by the filter
                        // below, so the listener gets one onFailed and no onSuccess.
                        if (!rnd.isSuccess && listener != null) {
                            String msg = rnd.getErrorMessage() == null ? "" : rnd.getErrorMessage();
                            listener.onFailed(rnd.getErrorCode(), msg);
                        } else if (rnd.getResultEntity() == null) {
                            if (listener != null) {
                                listener.onFailed(-1000, "内部错误");
                            }
                        }
                    }
                })
                .filter(new Func1<RspNvwaDefault<MessageListResponse>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<MessageListResponse> rnd) {
                        // Only successful responses with a body continue; the others end the chain
                        // after the report above.
                        return rnd.isSuccess && rnd.getResultEntity() != null;
                    }
                })
                .map(new Func1<RspNvwaDefault<MessageListResponse>, List<ChatMsgTableEntity>>() {
                    @Override
                    public List<ChatMsgTableEntity> call(RspNvwaDefault<MessageListResponse> rnd) {

                        // Stores the server's flag so the next loadOlderMessages knows whether to
                        // call the server again.
                        hasMore = rnd.getResultEntity().hasMore;
                        return MessageEntityUtils.chatTablesFromJson(rnd.getResultEntity().messages);
                    }
                })
                .flatMap(new Func1<List<ChatMsgTableEntity>, rx.Observable<Boolean>>() {
                    @Override
                    public rx.Observable<Boolean> call(List<ChatMsgTableEntity> chatMsgTableEntities) {


                        // Rows are saved before the query below so the re-read includes them.
                        return ImDatabase2.getInstance().saveChatTables(chatMsgTableEntities);
                    }
                })
                .flatMap(new Func1<Boolean, rx.Observable<List<T>>>() {
                    @Override
                    public rx.Observable<List<T>> call(Boolean aBoolean) {

                        // Reads from the database using the current lastSequenceId cursor; this
                        // list, not the raw server rows, is what the listener receives.
                        return ImDatabase2.getInstance().queryMessages(cls, userId, request.targetId, request.conversationType, lastSequenceId);
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<T>>() {
                    @Override
                    public void call(List<T> list) {
                        if (!list.isEmpty()) {
                            // For example, with a cursor of 500 and a page whose smallest version
                            // is 420, the cursor becomes 420 for the next loadOlderMessages query;
                            // an empty page leaves it unchanged.
                            lastSequenceId = MessageEntityUtils.minChatVersionId(list, lastSequenceId); //与本地游标比较，取较小值
                        }
                        if (listener != null) {
                            listener.onSuccess(list, hasMore);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network, database and parsing errors all end here and reach the listener
                        // as code -1000 with the exception message.
                        throwable.printStackTrace();
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Detaches the repository from its conversation: with type and target at 0 the timer callback
     * returns early, and with the listener null nothing is dispatched. Cursors, hasMore and extra
     * are left as they are until loadMessages resets them.
     */
    public void reset() {
        listener = null;
        conversationType = 0;
        targetId = 0;
    }

    /**
     * Loads the first screen for a conversation with no local rows: fetches it from the server,
     * saves it, records the newest stored version as serverSequenceId and hands the listener the
     * rows re-read from the database. The reported flag is always true here, so the next
     * older-page request still runs.
     */
    private <T extends NWChatMessageEntity<?>> void loadFirstScreen(final NWChatMessageRequest request, final Class<T> cls, final ChatMessageListener<T> listener) {
        final long userId = NvwaImSdk.getInstance().getUserId();

        ChatNetHelper.fetchFirstScreenMessages(request.conversationType, request.targetId, request.extra)
                .doOnNext(new Action1<RspNvwaDefault<RspFirstScreenEntity>>() {
                    @Override
                    public void call(RspNvwaDefault<RspFirstScreenEntity> rspNvwaDefault) {
                        // TextUtils.isEmpty maps both a null and an empty error message to "".
                        if (!rspNvwaDefault.isSuccess && listener != null) {
                            String msg = rspNvwaDefault.getErrorMessage();
                            listener.onFailed(rspNvwaDefault.getErrorCode(), TextUtils.isEmpty(msg) ? "" : msg);
                        } else if (rspNvwaDefault.getResultEntity() == null) {
                            if (listener != null) {
                                // A missing result entity is reported as -1000 with an empty
                                // message.
                                listener.onFailed(-1000, "");
                            }
                        }
                    }
                })
                .filter(new Func1<RspNvwaDefault<RspFirstScreenEntity>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<RspFirstScreenEntity> rspNvwaDefault) {
                        return rspNvwaDefault.isSuccess && rspNvwaDefault.getResultEntity() != null;
                    }
                })
                .map(new Func1<RspNvwaDefault<RspFirstScreenEntity>, RspFirstScreenEntity>() {
                    @Override
                    public RspFirstScreenEntity call(RspNvwaDefault<RspFirstScreenEntity> rspNvwaDefault) {
                        return rspNvwaDefault.getResultEntity();
                    }
                })
                .observeOn(rx.schedulers.Schedulers.computation())
                .map(new Func1<RspFirstScreenEntity, List<ChatMsgTableEntity>>() {
                    @Override
                    public List<ChatMsgTableEntity> call(RspFirstScreenEntity rspFirstScreenEntity) {

                        return MessageEntityUtils.chatTablesFromJson(rspFirstScreenEntity.messageList);
                    }
                })
                .flatMap(new Func1<List<ChatMsgTableEntity>, rx.Observable<Boolean>>() {
                    @Override
                    public rx.Observable<Boolean> call(List<ChatMsgTableEntity> chatMsgTableEntities) {

                        return ImDatabase2.getInstance().saveChatTables(chatMsgTableEntities);
                    }
                })
                .flatMap(new Func1<Boolean, rx.Observable<List<T>>>() {
                    @Override
                    public rx.Observable<List<T>> call(Boolean aBoolean) {

                        // Reads the largest stored version synchronously from the DAO on this
                        // worker thread; syncNewMessages later fetches anything newer than it.
                        serverSequenceId = ImDatabase2.getInstance().getDao().getMaxVersionId(userId, request.targetId, request.conversationType);
                        // Cursor 0 is the same value loadMessages uses to read the first local
                        // page.
                        return ImDatabase2.getInstance().queryMessages(cls, userId, request.targetId, request.conversationType, 0l);
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<T>>() {
                    @Override
                    public void call(List<T> list) {
                        // An empty or null page leaves lastSequenceId unchanged but is still
                        // passed to onSuccess.
                        if (list != null && !list.isEmpty()) {
                            lastSequenceId = MessageEntityUtils.minChatVersionId(list, lastSequenceId); //与本地游标比较，取较小值
                        }
                        if (listener != null) {
                            listener.onSuccess(list, true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Wires up both live-update paths: the sync timer and the long-connection listener. Both
     * callbacks read the conversation fields when they fire, not when registered, so
     * setConversation must have run before any push or timer run that should reach a listener. A
     * matching push is saved and shown at once, and also asks the delayed trigger for a
     * syncNewMessages run that fetches anything newer than serverSequenceId.
     */
    public void startListening() {
        // The delay is 5 × 1000 = 5000 ms.
        delayedTask.setDelayMillis(5 * 1000);
        delayedTask.setListener(() -> {
            // No conversation selected, or reset was called, so there is nothing to sync.
            if (conversationType == 0 || targetId == 0) {
                return;
            }
            // Built from the current fields, so the sync targets whichever conversation is open
            // when the timer fires; passing true only enables the extra log line in
            // syncNewMessages.
            NWChatMessageRequest request = new NWChatMessageRequest();
            request.conversationType = conversationType;
            request.targetId = targetId;
            request.extra = extra;
            syncNewMessages(request, entityClass, true);
        });

        //监听指定key的长连接消息
        final Set<String> topics = new HashSet<>(Arrays.asList(
                "im.n.new_msg"
                , "im.n.create_group"
                , "im.n.dismiss_group"
                , "im.n.join_group"
                , "im.n.quit_group"
                , "im.n.kickout_group"
        ));
        ImLongConnectionManager.getInstance().addListener(new ImLongConnectionListener() {
            @Override
            public void onNewMsg(String tp, JSONObject bd) {
                // Returns early on a topic outside the set or on a missing body.
                if (!topics.contains(tp) || bd == null) {
                    return;
                }
                IKLog.i("NvwaImSdk", "ImChatRepository, 收到IM下行，tp: " + tp + "" + "  bd: " + bd.toString());
                // The message payload sits under "msg"; optJSONObject yields null when it is
                // absent, and that value goes straight to matchesConversation.
                JSONObject jsonObject = bd.optJSONObject("msg");
                // Compares the pushed message with the current targetId and conversationType, so
                // pushes for other chats are dropped here.
                if (MessageEntityUtils.matchesConversation(targetId, conversationType, jsonObject)) {
                    IKLog.i("NvwaImSdk", "ImChatRepository, 属于当前会话的IM下行，tp: " + tp + "" + "  bd: " + bd.toString());
                    // Asks the trigger for a forward sync so messages the push did not carry are
                    // fetched after the 5 s delay.
                    delayedTask.request();

                    // Stored immediately so later database reads by the loaders include it.
                    ImDatabase2.getInstance().saveMessageFromJson(jsonObject);

                    // Parsing and dispatch run on other threads, so the push reaches the listener
                    // without waiting for the sync.
                    handleLongConnectionMessage(jsonObject);
                }

            }
        });
    }

    /**
     * Opens a conversation: resets the older-history state, marks it read, then loads
     * serverSequenceId and the first local page from the database. With local rows the listener
     * gets them at once and a forward sync fetches what arrived after serverSequenceId; with none,
     * loadFirstScreen fetches from the server instead. The listener passed here gets the page,
     * while messages found by the sync go to the listener set by setConversation.
     */
    public <T extends NWChatMessageEntity<?>> void loadMessages(NWChatMessageRequest request, Class<T> cls, ChatMessageListener<T> listener) {
        final long userId = NvwaImSdk.getInstance().getUserId();

        // Starting state for a freshly opened chat: older history is assumed to exist until the
        // server says otherwise.
        hasMore = true;
        lastSequenceId = 0l;
        // Kept for the timer's later sync requests.
        extra = request.extra;

        //将会话标记为已读
        markConversationRead(request.targetId, request.conversationType);
        //先查看本地取数据
        ImDatabase2.getInstance().queryServerSequenceId(userId, request.targetId, request.conversationType)
                .flatMap(new Func1<Long, rx.Observable<List<T>>>() {
                    @Override
                    public rx.Observable<List<T>> call(Long aLong) {
                        // Assigned before the local query so the syncNewMessages call below starts
                        // from the newest stored version.
                        serverSequenceId = aLong;
                        return ImDatabase2.getInstance().queryMessages(cls, NvwaImSdk.getInstance().getUserId(),
                                request.targetId, request.conversationType, 0l);
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<T>>() {
                    @Override
                    public void call(List<T> ts) {
                        // No local rows: the server first screen is fetched and stored instead,
                        // and that path reports to the listener itself.
                        if (ts.size() == 0) {
                            //首屏加载
                            loadFirstScreen(request, cls, listener);
                        } else {
                            lastSequenceId = MessageEntityUtils.minChatVersionId(ts, lastSequenceId);
                            if (listener != null) {
                                listener.onSuccess(ts, true);
                            }
                            // Runs only after the local page has been delivered; false just turns
                            // off the timer log line.
                            syncNewMessages(request, cls, false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Selects the conversation whose pushes and syncs reach the given listener; nothing is loaded
     * here, which is loadMessages' job. The stored class is used to parse pushes and timer syncs.
     */
    public <T extends NWChatMessageEntity<?>> void setConversation(long targetId, int conversationType, Class<T> cls, OnNewChatMessageListener<T> listener) {
        this.listener = listener;

        this.entityClass = cls;
        this.targetId = targetId;
        this.conversationType = conversationType;
    }

    /**
     * Re-initialises the SDK's heartbeat manager; each of the three send paths calls this after a
     * successful send.
     */
    private void clearCache() {
        NvwaImSdk.getInstance().heartbeatManager.init();
    }

    /**
     * The current time in milliseconds becomes the client sequence id; conversation type 1 with
     * the receiver's uid as target.
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateTextMessage(NWSendPrivateTextMsgRequest request, Class<T> cls, SendMsgListener<T> listener) {
        long seqId = System.currentTimeMillis();
        sendTextMessage(request.content, request.receiverInfo.uid, 1, seqId,
                request.extra, request.senderInfo, request.receiverInfo, cls, listener);
    }

    /**
     * Same as the text send but for custom content, with the request's contentType used as the
     * custom type code.
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateCustomMessage(NWSendPrivateCustomMsgRequest<?> request, Class<T> cls, SendMsgListener<T> listener) {
        long seqId = System.currentTimeMillis();
        sendCustomMessage(request.content, request.contentType, request.receiverInfo.uid,
                1, seqId, request.extra, request.senderInfo, request.receiverInfo, cls, listener);
    }

    /**
     * Sends text in the order store, notify, send, reconcile: the entity is saved first, marked
     * status 1 and passed to onSending, then posted to the server. On success the server's copy,
     * parsed from the "data" object of the raw response, is persisted and onSuccess runs; on any
     * failure the local entity gets status 2, onFailed and an update, so it stays stored as
     * failed.
     */
    private <T extends NWChatMessageEntity<?>> void sendTextMessage(String text, long targetId, int type, long sequenceId, Object extra,
                                                                    UserInfoEntity senderInfo, UserInfoEntity receiverInfo, Class<T> cls, SendMsgListener<T> listener) {
        // Content type 1 marks text; the resend methods map content type 1 back to this method.
        T textEntity = (T) MessageEntityUtils.createTextMessage(cls, text, 1,
                type, targetId, sequenceId);

        ImDatabase2.getInstance()
                .saveMessage(textEntity)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(new Func1<Object, rx.Observable<RspNvwaDefault<T>>>() {
                    @Override
                    public rx.Observable<RspNvwaDefault<T>> call(Object o) {
                        // Status 1 is set only after the local save completes; the failure paths
                        // below set 2.
                        textEntity.status = 1;
                        if (listener != null) {
                            listener.onSending(textEntity);
                        }
                        return ChatNetHelper.sendTextMessage(text, targetId, type, sequenceId, extra, senderInfo, receiverInfo, cls);
                    }
                })
                .doOnNext(new Action1<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> rnd) {
                        // Reports a rejected send, marks the entity failed and persists that; the
                        // filter then drops the response so onSuccess does not run.
                        if (!rnd.isSuccess && listener != null) {
                            String msg = rnd.getErrorMessage() == null ? "" : rnd.getErrorMessage();
                            textEntity.status = 2;
                            listener.onFailed(rnd.getErrorCode(), msg, textEntity);
                            ImDatabase2.getInstance().updateMessage(textEntity);
                        } else if (rnd.getRawResult() == null) {
                            if (listener != null) {
                                textEntity.status = 2;
                                listener.onFailed(-1000, "数据异常", textEntity);
                                ImDatabase2.getInstance().updateMessage(textEntity);
                            }
                        }
                    }
                })
                .filter(new Func1<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> rnd) {
                        return rnd.isSuccess && rnd.getRawResult() != null;
                    }
                })
                .observeOn(rx.schedulers.Schedulers.computation())
                .map(new Func1<RspNvwaDefault<T>, T>() {
                    @Override
                    public T call(RspNvwaDefault<T> rnd) {
                        String rawData = rnd.getRawResult();
                        try {
                            // If the response has no "data" object, optJSONObject returns null and
                            // toString throws; the catch turns that, malformed JSON or a null
                            // parse result into one RuntimeException for the error subscriber.
                            JSONObject jsonObject = new JSONObject(rawData).optJSONObject("data");
                            T messageEntity = (T) NWChatMessageEntity.fromJson(jsonObject.toString(), cls);
                            if (messageEntity == null) {
                                throw new ImDataException("数据异常:" + rawData);
                            }
                            return messageEntity;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("NewIm", e.getMessage());
                            // The detailed cause is only logged; the listener sees the fixed
                            // message.
                            throw new RuntimeException("数据异常");
                        }
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T t) {
                        // Persists the parsed server copy with updateMessage before notifying the
                        // listener.
                        ImDatabase2.getInstance().updateMessage(t);

                        if (listener != null) {
                            listener.onSuccess(t);
                        }

                        clearCache();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Reached by errors from the save, the network call or parsing; the local
                        // entity is marked failed and persisted.
                        textEntity.status = 2;
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage(), textEntity);
                        }
                        ImDatabase2.getInstance().updateMessage(textEntity);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Private image send; resolving, validating and uploading the file happens in
     * sendLocalImageMessage.
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateImageMessage(NWSendPrivateImageMsgRequest request, Class<T> cls, SendMsgListener<T> listener) {
        long seqId = System.currentTimeMillis();
        sendLocalImageMessage(request.fileUri, request.receiverInfo.uid,
                1, seqId, request.extra, request.senderInfo, request.receiverInfo, cls, listener);
    }

    /**
     * Group sends use conversation type 2, the group id as target and no receiver info.
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupTextMessage(NWSendGroupTextMsgRequest request, Class<T> cls, SendMsgListener<T> listener) {
        long seqId = System.currentTimeMillis();
        sendTextMessage(request.content, request.targetId, 2,
                seqId, request.extra, request.senderInfo, null, cls, listener);
    }

    /**
     * Group image send: type 2 with the group id, uploaded like the private case.
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupImageMessage(NWSendGroupImageMsgRequest request, Class<T> cls, SendMsgListener<T> listener) {
        long seqId = System.currentTimeMillis();
        sendLocalImageMessage(request.fileUri, request.targetId, 2,
                seqId, request.extra, request.senderInfo, null, cls, listener);
    }

    /**
     * Group custom send: type 2 with the group id and the request's content type code.
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupCustomMessage(NWSendGroupCustomMsgRequest<?> request, Class<T> cls, SendMsgListener<T> listener) {
        long seqId = System.currentTimeMillis();
        sendCustomMessage(request.content, request.contentType, request.targetId, 2, seqId,
                request.extra, request.senderInfo, null, cls, listener);
    }

    /**
     * Resends a stored private message with its original conversation type, target and sequence
     * id, so the same sequence id is passed to the network call again. The branch picks the sender
     * by content type: 1 text, 2 image, anything else custom with the original content object.
     */
    public <T extends NWChatMessageEntity<?>> void resendPrivateMessage(NWResendPrivateMsgRequest<T> request, SendMsgListener<T> listener) {
        T messageEntity = request.msgEntity;
        int conversationType = messageEntity.conversationType;
        long targetId = messageEntity.targetId;
        int contentType = messageEntity.contentType;
        BaseMessageContent contentData = messageEntity.content;
        long sequenceId = messageEntity.sequenceId;

        // The stored entity's runtime class becomes the class used to parse the server response.
        Class<T> cls = (Class<T>) messageEntity.getClass();
        if (contentType == 1) {
            sendTextMessage(contentData.content, targetId, conversationType,
                    sequenceId, request.extra, request.senderInfo, request.receiverInfo, cls, listener);
        } else if (contentType == 2) {
            // The image content string is passed on as the URI to resolve, validate and upload
            // again.
            sendLocalImageMessage(contentData.content, targetId, conversationType,
                    sequenceId, request.extra, request.senderInfo, request.receiverInfo, cls, listener);
        } else {
            sendCustomMessage(contentData, contentType, targetId, conversationType,
                    sequenceId, request.extra, request.senderInfo, request.receiverInfo, cls, listener);
        }

    }

    /**
     * Turns one pushed message JSON into an entity of entityClass off the main thread and
     * dispatches it as a one-item list on the main thread. A null parse result raises
     * ImDataException, which only prints a stack trace, so that push is not dispatched even though
     * the caller already saved it.
     */
    private void handleLongConnectionMessage(JSONObject jsonObject) {

        rx.Observable.just(jsonObject)
                .subscribeOn(rx.schedulers.Schedulers.computation())
                .map(new Func1<JSONObject, String>() {
                    @Override
                    public String call(JSONObject jsonObject) {

                        return jsonObject.toString();
                    }
                })
                .map(s -> {
                    // Uses the class stored by setConversation.
                    NWChatMessageEntity entity = NWChatMessageEntity.fromJson(s, entityClass);
                    if (entity == null) {
                        throw new ImDataException("数据异常:" + s);
                    }
                    IKLog.i("NvwaImSdk", "ImChatRepository, 长链接IM数据抛给上层，数据: " + s);
                    return entity;
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(t -> {
                    // A raw list because the entity here has no type argument; dispatchNewMessages
                    // still filters it against the current conversation.
                    List list = new ArrayList<>();
                    list.add(t);
                    dispatchNewMessages(list);
                }, (Action1<Throwable>) Throwable::printStackTrace);
    }

    /**
     * Same as resendPrivateMessage but without receiver info, matching the group senders.
     */
    public <T extends NWChatMessageEntity<?>> void resendGroupMessage(NWResendGroupMsgRequest<T> request, SendMsgListener<T> listener) {
        T messageEntity = request.msgEntity;
        int conversationType = messageEntity.conversationType;
        long targetId = messageEntity.targetId;
        int contentType = messageEntity.contentType;
        BaseMessageContent contentData = messageEntity.content;
        long sequenceId = messageEntity.sequenceId;
        Class<T> cls = (Class<T>) messageEntity.getClass();
        if (contentType == 1) {
            sendTextMessage(contentData.content, targetId, conversationType,
                    sequenceId, request.extra, request.senderInfo, null, cls, listener);
        } else if (contentType == 2) {
            sendLocalImageMessage(contentData.content, targetId, conversationType,
                    sequenceId, request.extra, request.senderInfo, null, cls, listener);
        } else {
            sendCustomMessage(contentData, contentType, targetId, conversationType,
                    sequenceId, request.extra, request.senderInfo, null, cls, listener);
        }
    }

    /**
     * Writes a message to the local store without any network call. A zero conversation type or
     * target in the request falls back to the open conversation's values. The listener gets the
     * created entity once the save completes, or onFailed with -1000.
     */
    public <C extends BaseMessageContent, T extends NWChatMessageEntity<?>> void insertMessage(NWInsertMessageRequest<C> request, Class<T> cls,
                                                                                               CommonListener<T> listener) {
        C content = request.content;
        int contentType = request.customContentType;
        // The current time in milliseconds becomes the sequence id, as for sends.
        long sequenceId = System.currentTimeMillis();
        int conversationType = request.conversationType == 0 ? this.conversationType : request.conversationType;
        long targetId = request.targetId == 0 ? this.targetId : request.targetId;
        T messageEntity = (T) MessageEntityUtils.createUnsentMessage(cls, content, contentType, conversationType, targetId, sequenceId);

        ImDatabase2.getInstance()
                .saveMessage(messageEntity)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (listener != null) {
                            listener.onSuccess(messageEntity);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Pages backwards through the local store from lastSequenceId. If fewer than 10 rows come back
     * while hasMore is true, the local page is discarded and loadHistoryFromServer fetches and
     * stores older rows first. Example: 7 rows with hasMore true go to the server; 7 rows with
     * hasMore false, or 12 rows, are returned directly and move the cursor.
     */
    public <T extends NWChatMessageEntity<?>> void loadOlderMessages(NWChatMessageRequest request, Class<T> cls, ChatMessageListener<T> listener) {
        final long userId = NvwaImSdk.getInstance().getUserId();
        ImDatabase2.getInstance().queryMessages(cls, userId, request.targetId, request.conversationType, lastSequenceId)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<T>>() {
                    @Override
                    public void call(List<T> list) {
                        if (list.size() < 10 && hasMore) {
                            loadHistoryFromServer(request, cls, listener);
                        } else {
                            // The cursor moves only when the page is served locally; the server
                            // path updates it itself.
                            lastSequenceId = MessageEntityUtils.minChatVersionId(list, lastSequenceId);
                            if (listener != null) {
                                listener.onSuccess(list, hasMore);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * 图片消息 发送本地图片，会先上传图片，之后再调用接口发送图片消息
     */
    private <T extends NWChatMessageEntity<?>> void sendLocalImageMessage(String localUri,
                                                                          long targetId, int type, long sequenceId, Object extra,
                                                                          UserInfoEntity senderInfo, UserInfoEntity receiverInfo,
                                                                          Class<T> cls, SendMsgListener<T> listener) {
        // Resolves the URI to a filesystem path through ImageUtils; an empty or missing path is
        // only caught by the filter below, after the entity has been saved.
        String path = ImageUtils.getPathFromUri(ImAppContext.getAppContext(), Uri.parse(localUri));

        String compressImageUri = "file://" + path;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds only the image size is read into outWidth and outHeight and no
        // pixels are allocated; if decoding fails both are -1.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);


        // Content type 2 marks image; the decoded size goes into the local entity and later into
        // NWImageContent.
        T messageEntity = (T) MessageEntityUtils.createImageMessage(cls, compressImageUri, opts.outWidth, opts.outHeight,
                2, type, targetId, sequenceId);

        ImDatabase2.getInstance()
                .saveMessage(messageEntity)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {

                        //校验文件是否存在
                        boolean flag = true;
                        {
                            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                                flag = false;
                                if (listener != null) {
                                    listener.onFailed(-1, "图片路径错误，或者无法解析图片路径，" + localUri, null);
                                }
                            } else {
                                if (!ImageUtils.isValidImage(path)) {
                                    flag = false;
                                    if (listener != null) {
                                        listener.onFailed(-1, "不是正确的图片文件，" + localUri, null);
                                    }
                                }
                            }
                        }

                        {
                            if (flag) {
                                if (listener != null) {
                                    // Status 1 and onSending only happen here when a listener is
                                    // present.
                                    messageEntity.status = 1;
                                    listener.onSending(messageEntity);
                                }
                            }
                        }
                        return flag;
                    }
                })
                .flatMap(new Func1<Boolean, rx.Observable<RspNvwaDefault<ImageUploadRspEntity>>>() {
                    @Override
                    public rx.Observable<RspNvwaDefault<ImageUploadRspEntity>> call(Boolean aBoolean) {

                        // The upload starts only after validation passed.
                        return ImageUploadHelper.uploadImage(new File(path));
                    }
                })
                .doOnNext(new Action1<RspNvwaDefault<ImageUploadRspEntity>>() {
                    @Override
                    public void call(RspNvwaDefault<ImageUploadRspEntity> rnd) {
                        // An upload rejection marks the entity failed and persists it; the filter
                        // below drops the response.
                        if (!rnd.isSuccess && listener != null) {
                            String msg = rnd.getErrorMessage() == null ? "" : rnd.getErrorMessage();
                            messageEntity.status = 2;
                            listener.onFailed(rnd.getErrorCode(), msg, messageEntity);
                            ImDatabase2.getInstance().updateMessage(messageEntity);
                        } else if (rnd.getResultEntity() == null || rnd.getResultEntity().url == null) {
                            messageEntity.status = 2;
                            if (listener != null) {
                                listener.onFailed(-1000, "图片上传失败", messageEntity);
                            }
                            ImDatabase2.getInstance().updateMessage(messageEntity);
                        }
                    }
                })
                .filter(new Func1<RspNvwaDefault<ImageUploadRspEntity>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<ImageUploadRspEntity> rspNvwaDefault) {
                        return rspNvwaDefault.isSuccess && rspNvwaDefault.getResultEntity() != null
                                && rspNvwaDefault.getResultEntity().url != null;
                    }
                })
                .observeOn(rx.schedulers.Schedulers.computation())
                .map(new Func1<RspNvwaDefault<ImageUploadRspEntity>, ImageUploadRspEntity>() {
                    @Override
                    public ImageUploadRspEntity call(RspNvwaDefault<ImageUploadRspEntity> rspNvwaDefault) {

                        return rspNvwaDefault.getResultEntity();
                    }
                })
                .flatMap(new Func1<ImageUploadRspEntity, rx.Observable<RspNvwaDefault<T>>>() {
                    @Override
                    public rx.Observable<RspNvwaDefault<T>> call(ImageUploadRspEntity imageUploadRspEntity) {

                        // The uploaded URL replaces the local URI in the content sent to the
                        // server, with the dimensions read at the start.
                        NWImageContent imageContent = new NWImageContent();
                        imageContent.content = imageUploadRspEntity.url;
                        imageContent.width = opts.outWidth;
                        imageContent.height = opts.outHeight;
                        return ChatNetHelper.sendImageMessage(imageContent, targetId, type, sequenceId, extra, senderInfo, receiverInfo, cls);
                    }
                })
                .filter(new Func1<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> rspNvwaDefault) {
                        // Reports and drops a rejected send in one step: status 2, onFailed and a
                        // persisted update, then false stops the chain.
                        if (!rspNvwaDefault.isSuccess && listener != null) {
                            String msg = rspNvwaDefault.getErrorMessage() == null ? "" : rspNvwaDefault.getErrorMessage();
                            messageEntity.status = 2;
                            listener.onFailed(rspNvwaDefault.getErrorCode(), msg, messageEntity);
                            ImDatabase2.getInstance().updateMessage(messageEntity);
                        } else if (rspNvwaDefault.getRawResult() == null) {
                            if (listener != null) {
                                messageEntity.status = 2;
                                listener.onFailed(-1000, "数据异常", messageEntity);
                                ImDatabase2.getInstance().updateMessage(messageEntity);
                            }
                        }

                        return rspNvwaDefault.isSuccess && rspNvwaDefault.getRawResult() != null;
                    }
                })
                .observeOn(rx.schedulers.Schedulers.computation())
                .map(new Func1<RspNvwaDefault<T>, T>() {
                    @Override
                    public T call(RspNvwaDefault<T> rnd) {
                        String rawData = rnd.getRawResult();
                        try {
                            // A missing "data" object, malformed JSON or a null parse result all
                            // end in one RuntimeException for the error subscriber.
                            JSONObject jsonObject = new JSONObject(rawData).optJSONObject("data");
                            T messageEntity = (T) NWChatMessageEntity.fromJson(jsonObject.toString(), cls);
                            if (messageEntity == null) {
                                throw new ImDataException("数据异常:" + rawData);
                            }
                            return messageEntity;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("NewIm", e.getMessage());
                            throw new RuntimeException("数据异常");
                        }
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T t) {
                        // Persists the server copy, notifies the listener, then re-initialises the
                        // heartbeat manager.
                        ImDatabase2.getInstance().updateMessage(t);

                        if (listener != null) {
                            listener.onSuccess(t);
                        }

                        clearCache();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                        // Reached by errors from the save, upload, send or parsing; the entity is
                        // marked failed and persisted.
                        messageEntity.status = 2;
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage(), messageEntity);
                        }
                        ImDatabase2.getInstance().updateMessage(messageEntity);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 发送自定义消息
     */
    private <T extends NWChatMessageEntity<?>, C extends BaseMessageContent> void sendCustomMessage(C content, int customType,
                                                                                                    long targetId, int type,
                                                                                                    long sequenceId, Object extra,
                                                                                                    UserInfoEntity senderInfo, UserInfoEntity receiverInfo,
                                                                                                    Class<T> entityCls, SendMsgListener<T> listener) {

        //先保存入库，维护entity引用
        T messageEntity = (T) MessageEntityUtils.createMessage(entityCls, content, customType, type, targetId, sequenceId);

        // Saves the entity built with the caller's custom type code; resends route every content
        // type other than 1 and 2 here.
        ImDatabase2.getInstance()
                .saveMessage(messageEntity)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(new Func1<Object, rx.Observable<RspNvwaDefault<T>>>() {
                    @Override
                    public rx.Observable<RspNvwaDefault<T>> call(Object o) {
                        messageEntity.status = 1;
                        if (listener != null) {
                            listener.onSending(messageEntity);
                        }
                        // The original content object and custom type go to the server, and the
                        // response is parsed with entityCls.
                        return ChatNetHelper.sendMessage(content, customType, targetId, type, sequenceId,
                                extra, senderInfo, receiverInfo, entityCls);
                    }
                })
                .doOnNext(new Action1<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> rspNvwaDefault) {
                        // A rejected send is reported, marked failed and persisted; the filter
                        // below then drops it.
                        if (!rspNvwaDefault.isSuccess && listener != null) {
                            String msg = rspNvwaDefault.getErrorMessage() == null ? "" : rspNvwaDefault.getErrorMessage();
                            messageEntity.status = 2;
                            listener.onFailed(rspNvwaDefault.getErrorCode(), msg, messageEntity);
                            ImDatabase2.getInstance().updateMessage(messageEntity);
                        } else if (rspNvwaDefault.getRawResult() == null) {
                            if (listener != null) {
                                messageEntity.status = 2;
                                listener.onFailed(-1000, "数据异常", messageEntity);
                                ImDatabase2.getInstance().updateMessage(messageEntity);
                            }
                        }
                    }
                })
                .filter(new Func1<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> rspNvwaDefault) {
                        return rspNvwaDefault.isSuccess && rspNvwaDefault.getRawResult() != null;
                    }
                })
                .observeOn(rx.schedulers.Schedulers.computation())
                .map(new Func1<RspNvwaDefault<T>, T>() {
                    @Override
                    public T call(RspNvwaDefault<T> rnd) {
                        String rawData = rnd.getRawResult();
                        try {
                            // Same parsing rule as the other senders: a missing "data" object or a
                            // null parse result ends in the error subscriber.
                            JSONObject jsonObject = new JSONObject(rawData).optJSONObject("data");
                            T messageEntity = (T) NWChatMessageEntity.fromJson(jsonObject.toString(), entityCls);
                            if (messageEntity == null) {
                                throw new ImDataException("数据异常:" + rawData);
                            }
                            return messageEntity;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("NewIm", e.getMessage());
                            throw new RuntimeException("数据异常");
                        }
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T t) {
                        // Persists the server copy before notifying the listener.
                        ImDatabase2.getInstance().updateMessage(t);

                        if (listener != null) {
                            listener.onSuccess(t);
                        }

                        clearCache();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Reached by errors from the save, the network call or parsing; the entity
                        // is marked failed and persisted.
                        messageEntity.status = 2;
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage(), messageEntity);
                        }
                        ImDatabase2.getInstance().updateMessage(messageEntity);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Fetches messages newer than serverSequenceId, drops ones already stored, inserts the rest,
     * moves serverSequenceId to the stored maximum and dispatches the new entities. Rejected
     * responses and errors produce no callback beyond a stack trace. When a batch had at least 15
     * raw results, it calls itself again from the new cursor.
     */
    private <T extends NWChatMessageEntity<?>> void syncNewMessages(NWChatMessageRequest request, Class<T> cls, boolean isFromTimer) {

        //先查看服务器是否有新消息，有就拉取
        extra = request.extra;
        final long userId = NvwaImSdk.getInstance().getUserId();
        ChatNetHelper.fetchNewMessages(request.conversationType, request.targetId, serverSequenceId, request.extra)
                .filter(new Func1<RspNvwaDefault<MessageListResponse>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<MessageListResponse> rspNvwaDefault) {
                        // Unsuccessful or empty responses end the chain silently.
                        return rspNvwaDefault.isSuccess && rspNvwaDefault.getResultEntity() != null;
                    }
                })
                .observeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<RspNvwaDefault<MessageListResponse>, MessagePage<T>>() {
                    @Override
                    public MessagePage<T> call(RspNvwaDefault<MessageListResponse> rspNvwaDefault) {

                        List<ChatMsgTableEntity> entityList = MessageEntityUtils.chatTablesFromJson(rspNvwaDefault.getResultEntity().messages);
                        // Raw count before duplicate removal; it drives the paging decision later.
                        int resultCount = entityList.size();
                        if (resultCount > 0) {
                            //过滤重复项
                            List<String> messageIdList = ImDatabase2.getInstance().getDao().queryMessageIds(userId, request.targetId, request.conversationType, serverSequenceId, 0);
                            Set<String> idSet = new HashSet<>(messageIdList);
                            Iterator<ChatMsgTableEntity> iterator = entityList.iterator();
                            while (iterator.hasNext()) {
                                // messageId is compared as a string because the DAO returns ids as
                                // strings.
                                if (idSet.contains(String.valueOf(iterator.next().messageId))) {
                                    iterator.remove();
                                }
                            }
                        }

                        if (!entityList.isEmpty()) {
                            MessageEntityUtils.sortChatTables(entityList); //保证插入有序
                            ImDatabase2.getInstance().getDao().insertChatMessages(entityList);
                        }

                        // Taken from the database rather than from the batch, so it reflects every
                        // stored row of the conversation.
                        serverSequenceId = ImDatabase2.getInstance().getDao().getMaxVersionId(userId, request.targetId, request.conversationType);

                        // Built from the rows left after duplicate removal, so messages already
                        // stored are not dispatched again here.
                        List<T> dataList = MessageEntityUtils.chatMessagesFromTable(entityList, cls);

                        if (isFromTimer) {
                            IKLog.i("NvwaImSdk", "ImChatRepository, 长链接定时，拉取新增，过滤后的结果，数据: " + NwGson.get().toJson(dataList));
                        }
                        // Example: 15 results with 3 duplicates give a page of 12 messages and a
                        // count of 15.
                        MessagePage<T> messagePage = new MessagePage<>(dataList, resultCount);

                        return messagePage;
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<MessagePage<T>>() {
                    @Override
                    public void call(MessagePage<T> messagePage) {
                        List<T> dataList = messagePage.messages;
                        dispatchNewMessages(dataList);

                        // A count of 15 or more triggers another fetch from the updated
                        // serverSequenceId; a batch of 9 ends the loop. Repeat calls pass false,
                        // so only the first timer-started fetch logs.
                        if (messagePage.count >= 15) {
                            syncNewMessages(request, cls, false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Sends the read mark through the SDK's heartbeat manager with null callbacks, so its outcome
     * is not observed here.
     */
    private void markConversationRead(long targetId, int conversationType) {
        NWMarkConversationReadRequest request = new NWMarkConversationReadRequest();
        request.conversationType = conversationType;
        request.targetId = targetId;
        NvwaImSdk.getInstance().heartbeatManager.markConversationRead(request, null, null);
    }

    /**
     * Keeps only entities of the open conversation, so a sync or push that finishes after
     * setConversation has selected another chat is not shown in the new one. Nothing is delivered
     * when the filtered list is empty or no listener is set.
     */
    private <T extends NWChatMessageEntity<?>> void dispatchNewMessages(List<T> dataList) {
        List<T> filterList = CollectionUtils2.filter(dataList, new CollectionUtils2.Transformer<T, Boolean>() {
            @Override
            public Boolean call(T v) {
                return v.targetId == targetId && v.conversationType == conversationType;
            }
        });

        if (!filterList.isEmpty()) {
            if (listener != null) {
                listener.onNewMessage(filterList);
            }
        }
    }
}
