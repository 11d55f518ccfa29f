/*
 * Process-wide IM entry point, built lazily by a holder class, that keeps the logged-in user id,
 * an untyped extra object and three helper objects. init runs lifecycleManager.startListening and
 * heartbeatManager.init only once; later calls just log an error. login saves the uid to
 * HostUidStore and to memory and registers the long connection. logout undoes these steps and also
 * closes that user's database.
 */
package com.obronix.common.newimcomponent;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;
import com.obronix.common.newimcomponent.db.ImDatabase2;
import com.obronix.common.newimcomponent.internal.ConversationManager;
import com.obronix.common.newimcomponent.internal.GroupRequestHandler;
import com.obronix.common.newimcomponent.internal.ImChatRepository;
import com.obronix.common.newimcomponent.net.ImLongConnectionManager;
import com.obronix.common.newimcomponent.util.HostUidStore;

public class NvwaImSdk {
    private static class InstanceHolder {
        private static final NvwaImSdk instance = new NvwaImSdk();
    }

    public static NvwaImSdk getInstance() {
        return InstanceHolder.instance;
    }

    public ImChatRepository lifecycleManager = new ImChatRepository();

    public GroupRequestHandler pushRegistry = new GroupRequestHandler();

    public ConversationManager heartbeatManager = new ConversationManager();

    private NvwaImSdk() {

    }

    private Object extra;

    private long userId;

    private boolean initialized = false;

    public void login(long userId, Object extra) {
        HostUidStore.saveHostUid(userId);
        this.extra = extra;
        this.userId = userId;
        //注册im相关的连接信息
        ImLongConnectionManager.getInstance().register();
    }

    @SuppressWarnings("unchecked")
    public <T> T getExtra() {
        return (T) extra;
    }

    /**
     * 初始化
     */
    public void init() {
        if (initialized) {
            IKLog.e("NvwaImSdk", "IM SDK 已经初始化过了，请勿重复调用初始化方法");
            return;
        }
        initialized = true;
        lifecycleManager.startListening();
        heartbeatManager.init();
    }

    public void logout() {
        ImLongConnectionManager.getInstance().unregister();
        extra = null;
        // Runs before userId is zeroed, so getUserId still returns the user who is logging out.
        ImDatabase2.getInstance().closeDatabase(getUserId());
        userId = 0;
        HostUidStore.clearHostUid();
    }

    /**
     * 移除 IM 消息监听器
     */
    public void removeLongConnectionListener(ImLongConnectionListener listener) {
        ImLongConnectionManager.getInstance().removeListener(listener);
    }

    public long getUserId() {
        // Zero means nothing is set in memory, so it falls back to the uid that login saved in
        // HostUidStore and logout clears.
        if (userId == 0) {
            return HostUidStore.getHostUid();
        } else {
            return userId;
        }
    }

    /**
     * 增加 IM 消息监听器
     */
    public void addLongConnectionListener(ImLongConnectionListener listener) {
        ImLongConnectionManager.getInstance().addListener(listener);
    }
}
