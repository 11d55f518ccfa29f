/*
 * Maps integer message types to the BaseMessageContent subclass used for each, in one process-wide
 * instance created lazily through a holder class and seeded with defaults for types 1, 2 and 30 to
 * 34.
 */
package com.obronix.common.newimcomponent.internal;

import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.NWImageContent;

import java.util.HashMap;
import java.util.Map;

public class ContentTypeRegistry {

    private Map<Integer, Class<? extends BaseMessageContent>> contentTypes = new HashMap<>();

    public static ContentTypeRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        /**
         * Built on the first getInstance call, by the JVM's class-initialisation rules.
         */
        private static final ContentTypeRegistry INSTANCE = new ContentTypeRegistry();
    }

    private ContentTypeRegistry() {
        // 默认消息类型：图片消息使用 NWImageContent，其余使用 BaseMessageContent
        registerContentType(2, NWImageContent.class);
        registerContentType(1, BaseMessageContent.class);
        registerContentType(30, BaseMessageContent.class);
        registerContentType(31, BaseMessageContent.class);
        registerContentType(32, BaseMessageContent.class);
        registerContentType(34, BaseMessageContent.class);
        registerContentType(33, BaseMessageContent.class);
    }

    public Map<Integer, Class<? extends BaseMessageContent>> getContentTypes() {
        // Returns the live map, not a copy, so changes made by callers affect every later lookup.
        return contentTypes;
    }

    public <T extends BaseMessageContent> void registerContentType(int messageType, Class<T> clazz) {
        // put overwrites, so the last registration for a type wins, defaults included.
        contentTypes.put(messageType, clazz);
    }

    public Class<? extends BaseMessageContent> getContentType(int messageType) {
        // Yields null for any type never registered.
        return contentTypes.get(messageType);
    }


}
