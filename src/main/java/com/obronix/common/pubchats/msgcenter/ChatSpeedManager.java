/*
 * Declares a Singleton holder that builds a ChatSpeedManager through its create hook, with all of
 * its behaviour inherited from EntitySpeedManager.
 */
package com.obronix.common.pubchats.msgcenter;

import com.obronix.common.baselibcomponent.manager.EntitySpeedManager;
import com.obronix.common.baselibcomponent.util.Singleton;

public class ChatSpeedManager<T> extends EntitySpeedManager<T> {
    private static Singleton<ChatSpeedManager> instance = new Singleton<ChatSpeedManager>() {
        @Override
        protected ChatSpeedManager create() {
            return new ChatSpeedManager();
        }
    };
}
