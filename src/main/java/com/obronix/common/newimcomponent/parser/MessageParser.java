/*
 * Turns a message JSON string into clazz and resolves its polymorphic BaseMessageContent from a
 * type field. getInstance lazily creates one shared MessageParser. parse builds a fresh
 * PolymorphicJsonParser on every call from the current ContentTypeRegistry contents, so it sees
 * types registered after the singleton was made.
 */
package com.obronix.common.newimcomponent.parser;

import com.obronix.common.baselibcomponent.util.Singleton;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.newimcomponent.internal.ContentTypeRegistry;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import java.util.Map;

public class MessageParser {
    private static Singleton<MessageParser> instance = new Singleton<MessageParser>() {

        @Override
        protected MessageParser create() {
            return new MessageParser();
        }
    };

    public MessageParser() {
        NwGson.get();
    }

    public static MessageParser getInstance() {
        return instance.get();
    }


    /**
     * Each registered content type is keyed by its number as a string, so 2 becomes "2", which
     * matches how readTypeValue renders a numeric JSON value. tClazz gets the value deserializer,
     * which records typeKey from the enclosing object. The default entry is registered under
     * typeKey's own name, so any type value missing from the registry resolves to
     * BaseMessageContent.
     */
    public <T> T parse(String json, Class<T> clazz, Class tClazz, String typeKey) {

        PolymorphicJsonParser.Builder builder = new PolymorphicJsonParser.Builder();
        builder.setTypeKey(typeKey);
        builder.setTargetClass(BaseMessageContent.class);
        builder.setTargetType(tClazz);

        Map<Integer, Class<? extends BaseMessageContent>> contentTypes = ContentTypeRegistry.getInstance().getContentTypes();
        for (Map.Entry<Integer, Class<? extends BaseMessageContent>> entry : contentTypes.entrySet()) {
            builder.registerType(String.valueOf(entry.getKey()), entry.getValue());
        }
        builder.registerDefaultType(typeKey, BaseMessageContent.class, null);
        PolymorphicJsonParser parser = builder.build();
        return (T) parser.fromJson2(json, clazz);
    }


}
