/*
 * Reads the target id, conversation type and free-form extra from a Flutter method call and copies
 * them onto a new NWChatMessageRequest; no other request fields are set.
 */
package com.obronix.common.nvwa_im.entity.converter;

import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;
import com.obronix.common.nvwa_im.json.LongConverter;

import io.flutter.plugin.common.MethodCall;

public class ChatMessageRequestConverter {

    public static NWChatMessageRequest fromMethodCall(MethodCall call) {
        Object extra = call.argument("extra");
        long targetId = LongConverter.toLong(call.argument("target_id"));
        // conversation_type must be present, because a missing argument comes back as null and
        // unboxing it into an int throws NullPointerException.
        int conversationType = call.<Integer>argument("conversation_type");
        NWChatMessageRequest request = new NWChatMessageRequest();

        request.targetId = targetId;
        request.conversationType = conversationType;
        request.extra = extra;

        return request;
    }
}
