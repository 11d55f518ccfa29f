package com.obronix.common.newimcomponent.internal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.newimcomponent.NvwaImSdk;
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
import com.obronix.common.newimcomponent.api.model.request.NWMarkConversationReadRequest;
import com.obronix.common.newimcomponent.api.model.request.NWTotalUnreadCountRequest;
import com.obronix.common.newimcomponent.db.ImDatabase2;
import com.obronix.common.newimcomponent.debounce.DelayedTrigger;
import com.obronix.common.newimcomponent.domain.entity.RspConversationListEntity;
import com.obronix.common.newimcomponent.listener.ConversationPropertyHolder;
import com.obronix.common.newimcomponent.net.ConversationNetHelper;
import com.obronix.common.newimcomponent.net.ImLongConnectionManager;
import com.obronix.common.newimcomponent.net.model.TargetInfo;
import com.obronix.common.newimcomponent.parser.MessageEntityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The user's conversation list: pages from the server (first screen, then older by the oldest
 * version seen), kept in the conversations table; the changes since the newest version seen are
 * fetched at init, after each message sent, read or deletion and shortly after IM pushes, and go
 * to the new-conversation listeners (with their names and portraits to the property listener).
 * The total of unread messages comes from the server and goes to its listeners when it changes.
 * Listeners are called on the main thread. The cursors and the total belong to one user and start
 * anew when another logs in.
 */
public class ConversationManager {

    /** Wait after an IM push before the changes are fetched; pushes within it make one fetch. */
    static final long PUSH_SYNC_DELAY_MS = 1000;

    private static class Registration<T extends NWConversationEntity<?>> {
        final Class<T> type;
        final OnNewConversationListener<T> listener;

        Registration(Class<T> type, OnNewConversationListener<T> listener) {
            this.type = type;
            this.listener = listener;
        }

        void deliver(List<JsonElement> conversations) {
            List<T> list = MessageEntityUtils.conversationsFromJsonElements(conversations, type);
            if (!list.isEmpty()) {
                listener.onNewConversation(list);
            }
        }
    }

    private final List<Registration<?>> conversationListeners = new CopyOnWriteArrayList<>();
    private final List<TotalUnreadCountChangeListener> unreadCountListeners = new CopyOnWriteArrayList<>();
    private volatile ConversationPropertyHolder<?> propertyHolder;
    private volatile Class<? extends NWConversationEntity<?>> propertyType;
    private final DelayedTrigger pushSync = new DelayedTrigger();
    private boolean listening;
    private boolean syncing;
    private boolean syncAgain;

    private long cursorUid = -1;
    private volatile long newestVersionId;
    private volatile long oldestVersionId;
    private volatile long totalUnreadCount = -1;
    private volatile Object extra;

    /**
     * Starts following IM pushes (once) and fetches the changes since the newest version seen.
     */
    public void init() {
        synchronized (this) {
            if (!listening) {
                listening = true;
                pushSync.setDelayMillis(PUSH_SYNC_DELAY_MS);
                pushSync.setListener(this::syncNewConversations);
                ImLongConnectionManager.getInstance().addListener((tp, bd) -> {
                    if (tp.startsWith("im.n.")) {
                        pushSync.request();
                    }
                });
            }
        }
        syncNewConversations();
    }

    /** The logged-in user; another user than the cursors' starts them anew. */
    private synchronized long currentUid() {
        long uid = NvwaImSdk.getInstance().getUserId();
        if (uid != cursorUid) {
            cursorUid = uid;
            newestVersionId = 0;
            oldestVersionId = 0;
            totalUnreadCount = -1;
        }
        return uid;
    }

    /** One fetch of changes at a time; a request meanwhile fetches again once it is done. */
    private void syncNewConversations() {
        final long uid = currentUid();
        synchronized (this) {
            if (uid <= 0 || syncing) {
                syncAgain = uid > 0;
                return;
            }
            syncing = true;
        }
        ConversationNetHelper.fetchNewConversations(newestVersionId, extra)
                .filter(rsp -> rsp.isSuccess && rsp.getResultEntity() != null && uid == currentUid())
                .observeOn(Schedulers.io())
                .map(rsp -> store(rsp.getResultEntity().conversations))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(conversations -> {
                    if (!conversations.isEmpty()) {
                        for (Registration<?> registration : conversationListeners) {
                            registration.deliver(conversations);
                        }
                        refreshProperties(uid, conversations);
                    }
                    refreshUnreadCount();
                }, throwable -> {
                    throwable.printStackTrace();
                    syncDone();
                }, this::syncDone);
    }

    private void syncDone() {
        boolean again;
        synchronized (this) {
            again = syncAgain;
            syncing = false;
            syncAgain = false;
        }
        if (again) {
            syncNewConversations();
        }
    }

    /** Keeps the conversations in the table and the newest version seen. */
    private List<JsonElement> store(List<JsonElement> conversations) {
        List<JsonElement> list = conversations == null ? Collections.<JsonElement>emptyList() : conversations;
        if (!list.isEmpty()) {
            ImDatabase2.getInstance().getDao().insertConversations(MessageEntityUtils.conversationTablesFromJson(list));
        }
        for (JsonElement conversation : list) {
            JsonElement version = conversation.getAsJsonObject().get("version_id");
            if (version != null && version.getAsLong() > newestVersionId) {
                newestVersionId = version.getAsLong();
            }
        }
        return list;
    }

    public <T extends NWConversationEntity<?>> void getConversationList(NWConversationListRequest request, Class<T> clazz,
                                                                         ConversationListListener<T> listener) {
        currentUid();
        extra = request == null ? null : request.extra;
        deliverPage(ConversationNetHelper.fetchFirstScreenConversations(extra), clazz, listener, true);
    }

    public <T extends NWConversationEntity<?>> void getConversationHistoryList(NWConversationListRequest request, Class<T> clazz,
                                                                                ConversationListListener<T> listener) {
        currentUid();
        deliverPage(ConversationNetHelper.fetchConversationHistory(oldestVersionId, request == null ? extra : request.extra),
                clazz, listener, false);
    }

    private <T extends NWConversationEntity<?>> void deliverPage(Observable<RspNvwaDefault<RspConversationListEntity>> request,
                                                                 Class<T> clazz, ConversationListListener<T> listener,
                                                                 boolean firstPage) {
        request.observeOn(Schedulers.io())
                .map(rsp -> {
                    if (rsp.isSuccess && rsp.getResultEntity() != null) {
                        store(rsp.getResultEntity().conversations);
                    }
                    return rsp;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    if (!rsp.isSuccess || rsp.getResultEntity() == null) {
                        listener.onFailed(rsp.isSuccess ? -1000 : rsp.getErrorCode(),
                                rsp.isSuccess ? "数据异常" : rsp.getErrorMessage());
                        return;
                    }
                    List<T> list = MessageEntityUtils.conversationsFromJsonElements(rsp.getResultEntity().conversations, clazz);
                    oldestVersionId = MessageEntityUtils.minConversationVersionId(list, firstPage ? 0 : oldestVersionId);
                    listener.onSuccess(list, rsp.getResultEntity().hasMore);
                    if (firstPage) {
                        refreshUnreadCount();
                    }
                }, throwable -> listener.onFailed(-1000, throwable.getMessage()));
    }

    public <T extends NWRspTotalUnReadCountEntity<?>> void getTotalUnreadCount(NWTotalUnreadCountRequest request, Class<T> clazz,
                                                                               CommonListener<T> listener) {
        currentUid();
        ConversationNetHelper.getTotalUnreadCount(request, clazz)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    if (!rsp.isSuccess || rsp.getResultEntity() == null) {
                        if (listener != null) {
                            listener.onFailed(rsp.isSuccess ? -1000 : rsp.getErrorCode(),
                                    rsp.isSuccess ? "数据异常" : rsp.getErrorMessage());
                        }
                        return;
                    }
                    publishUnreadCount(rsp.getResultEntity().unreadCount);
                    if (listener != null) {
                        listener.onSuccess(rsp.getResultEntity());
                    }
                }, throwable -> {
                    if (listener != null) {
                        listener.onFailed(-1000, throwable.getMessage());
                    }
                });
    }

    private void refreshUnreadCount() {
        getTotalUnreadCount(null, NWRspTotalUnReadCountEntity.class, null);
    }

    private void publishUnreadCount(long count) {
        if (count != totalUnreadCount) {
            totalUnreadCount = count;
            for (TotalUnreadCountChangeListener listener : unreadCountListeners) {
                listener.onTotalUnreadCountChange(count);
            }
        }
    }

    /** The listener hears the known total at once, then each change. */
    public void registerTotalUnReadCountListener(TotalUnreadCountChangeListener listener) {
        if (listener == null || unreadCountListeners.contains(listener)) {
            return;
        }
        unreadCountListeners.add(listener);
        if (currentUid() > 0 && totalUnreadCount >= 0) {
            listener.onTotalUnreadCountChange(totalUnreadCount);
        }
    }

    public void unRegisterTotalUnReadCountListener(TotalUnreadCountChangeListener listener) {
        unreadCountListeners.remove(listener);
    }

    /**
     * Marks the conversation read at the server, then fetches the changes (its unread count among
     * them). The class and listener may be null.
     */
    @SuppressWarnings("unchecked")
    public <T extends NWRspMarkConversationReadEntity<?>> void markConversationRead(NWMarkConversationReadRequest request,
                                                                                    Class<T> clazz, CommonListener<T> listener) {
        Class<T> type = clazz != null ? clazz : (Class<T>) (Class<?>) NWRspMarkConversationReadEntity.class;
        ConversationNetHelper.markConversationRead(request, type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    if (!rsp.isSuccess) {
                        if (listener != null) {
                            listener.onFailed(rsp.getErrorCode(), rsp.getErrorMessage());
                        }
                        return;
                    }
                    if (listener != null) {
                        listener.onSuccess(rsp.getResultEntity());
                    }
                    syncNewConversations();
                }, throwable -> {
                    if (listener != null) {
                        listener.onFailed(-1000, throwable.getMessage());
                    }
                });
    }

    /** Deletes the conversation at the server, then its messages and row on this device. */
    public <T extends NWRspDeleteConversationEntity<?>> void deleteConversation(NWDeleteConversationRequest request, Class<T> clazz,
                                                                              CommonListener<T> listener) {
        final long uid = currentUid();
        ConversationNetHelper.deleteConversations(request, clazz)
                .observeOn(Schedulers.io())
                .map(rsp -> {
                    if (rsp.isSuccess && uid == currentUid()) {
                        ImDatabase2.getInstance().getDao().deleteConversation(uid, request.targetId, request.conversationType);
                    }
                    return rsp;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    if (!rsp.isSuccess) {
                        if (listener != null) {
                            listener.onFailed(rsp.getErrorCode(), rsp.getErrorMessage());
                        }
                        return;
                    }
                    if (listener != null) {
                        listener.onSuccess(rsp.getResultEntity());
                    }
                    refreshUnreadCount();
                }, throwable -> {
                    if (listener != null) {
                        listener.onFailed(-1000, throwable.getMessage());
                    }
                });
    }

    public <T extends NWConversationEntity<?>> void registerConversationListener(Class<T> clazz, OnNewConversationListener<T> listener) {
        conversationListeners.add(new Registration<>(clazz, listener));
    }

    public void unRegisterNewConversationListener(OnNewConversationListener<?> listener) {
        for (Registration<?> registration : conversationListeners) {
            if (registration.listener == listener) {
                conversationListeners.remove(registration);
            }
        }
    }

    public <T extends NWConversationEntity<?>> void registerConversationPropertyUpdateListener(
            Class<T> type, ConversationPropertyUpdateListener<T> listener) {
        propertyType = type;
        propertyHolder = new ConversationPropertyHolder<>(type, listener);
    }

    public void unRegisterConversationPropertyUpdateLister() {
        propertyHolder = null;
        propertyType = null;
    }

    /** Asks the server for the names and portraits of the conversations, for the property listener. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void refreshProperties(long uid, List<JsonElement> conversations) {
        final ConversationPropertyHolder holder = propertyHolder;
        final Class type = propertyType;
        if (holder == null) {
            return;
        }
        List<TargetInfo> targets = new ArrayList<>();
        for (JsonElement conversation : conversations) {
            JsonObject json = conversation.getAsJsonObject();
            targets.add(new TargetInfo(json.get("target_id").getAsLong(), json.get("conversation_type").getAsInt()));
        }
        ConversationNetHelper.getConversationProperties(uid, targets, extra)
                .filter(rsp -> rsp.isSuccess && rsp.getResultEntity() != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    if (holder == propertyHolder) {
                        holder.listener.onPropertyUpdate(
                                MessageEntityUtils.conversationsFromJsonElements(rsp.getResultEntity().conversations, type));
                    }
                }, Throwable::printStackTrace);
    }
}
