/*
 * Turns a Flutter call into a custom group message request. The raw content map is wrapped in an
 * NwFlutterContentWrapper and paired with the caller's content type. It is then passed to
 * NWSendGroupCustomMsgRequest.Builder together with the group target id, the extra and the
 * sender's identity.
 */
package com.obronix.common.nvwa_im.entity.converter;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupCustomMsgRequest;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.nvwa_im.json.LongConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class SendGroupCustomMessageConverter {

    public static NWSendGroupCustomMsgRequest<BaseMessageContent> fromMethodCall(MethodCall call) {
        Map contentMap = call.<Map>argument("content");
        // content_type must be present, because a null Integer cannot be unboxed into an int.
        int contentType = call.<Integer>argument("content_type");
        long targetId = LongConverter.toLong(call.argument("target_id"));
        Object extra = call.argument("extra");
        Map senderInfoMap = call.argument("sender_info");

        long uid = LongConverter.toLong(senderInfoMap.get("uid"));
        String nick = (String) senderInfoMap.get("nick");
        String portrait = (String) senderInfoMap.get("portrait");

        NwFlutterContentWrapper wrapper = new NwFlutterContentWrapper();
        // Only realDataContent is filled here; the wrapper's string content stays unset, unlike in
        // the resend converters, which copy it too.
        wrapper.realDataContent = contentMap;

        NWSendGroupCustomMsgRequest.Builder builder = new NWSendGroupCustomMsgRequest.Builder();
        builder.content(wrapper, contentType);
        builder.targetId(targetId);
        builder.extra(extra);
        builder.senderInfo(uid, nick, portrait);

        return builder.build();
    }
}
