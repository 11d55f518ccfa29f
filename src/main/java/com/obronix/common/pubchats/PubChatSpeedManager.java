/*
 * Exposes a single PubChatSpeedManager, built through the Singleton helper's create hook, with all
 * of its behaviour inherited from EntitySpeedManager. Because the type is raw, callers get an
 * instance with no type parameter.
 */
package com.obronix.common.pubchats;

import com.obronix.common.baselibcomponent.util.Singleton;
import com.obronix.common.baselibcomponent.manager.EntitySpeedManager;

/**
 * 管理公屏聊天消息
 *
 */
public class PubChatSpeedManager<T> extends EntitySpeedManager<T> {
    private static Singleton<PubChatSpeedManager> instance = new Singleton<PubChatSpeedManager>() {
        @Override
        protected PubChatSpeedManager create() {
            return new PubChatSpeedManager();
        }
    };

    public static PubChatSpeedManager getInstance() {
        return instance.get();
    }
}
