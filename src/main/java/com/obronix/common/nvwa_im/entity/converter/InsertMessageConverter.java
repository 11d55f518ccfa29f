/*
 * Turns a Flutter insert-message call into an InsertMessageConverter, which is itself the
 * NWInsertMessageRequest that gets passed on. The raw content map is wrapped in an
 * NwFlutterContentWrapper so the request can carry Flutter-side content. The caller-supplied
 * content type is stored as the custom content type.
 */
package com.obronix.common.nvwa_im.entity.converter;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.request.NWInsertMessageRequest;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.nvwa_im.json.LongConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class InsertMessageConverter extends NWInsertMessageRequest<BaseMessageContent> {

    public static InsertMessageConverter fromMethodCall(MethodCall call) {
        int contentType = call.<Integer>argument("content_type");
        Map content = call.<Map> argument("content");
        int conversationType = call.<Integer>argument("conversation_type");
        Long targetId = LongConverter.toLong(call.argument("target_id"));

        NwFlutterContentWrapper wrapper = new NwFlutterContentWrapper();
        wrapper.realDataContent = content;

        InsertMessageConverter request = new InsertMessageConverter();
        request.content = wrapper;
        request.customContentType = contentType;
        request.conversationType = conversationType;
        // A null target id falls back to 0 instead of being unboxed, so a missing target_id never
        // throws here.
        request.targetId = targetId == null ? 0 : targetId;
        return request;
    }

}
