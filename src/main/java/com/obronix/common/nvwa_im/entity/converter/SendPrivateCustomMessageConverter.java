/*
 * Turns a Flutter call into a custom private message request. The raw content map is wrapped in an
 * NwFlutterContentWrapper and paired with the caller's content type. The "sender" and "receiver"
 * maps are each reduced to uid, nick and portrait, and everything then goes to
 * NWSendPrivateCustomMsgRequest.Builder.
 */
package com.obronix.common.nvwa_im.entity.converter;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateCustomMsgRequest;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.nvwa_im.json.LongConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class SendPrivateCustomMessageConverter {

    public static NWSendPrivateCustomMsgRequest<BaseMessageContent> fromMethodCall(MethodCall call) {
        Map contentMap = call.<Map>argument("content");
        // content_type must be present, because a null Integer cannot be unboxed into an int.
        int contentType = call.<Integer>argument("content_type");
        Object extra = call.argument("extra");
        Map senderInfoMap = call.argument("sender");
        // Unlike the group converters, no target id is read here; the receiver map names the other
        // party, and both maps must be non-null.
        Map receiverInfoMap = call.argument("receiver");

        long receiverUid = LongConverter.toLong(receiverInfoMap.get("uid"));
        String receiverNickName = (String) receiverInfoMap.get("nick");
        String receiverPortrait = (String) receiverInfoMap.get("portrait");

        long senderUid = LongConverter.toLong(senderInfoMap.get("uid"));
        String senderNickName = (String) senderInfoMap.get("nick");
        String senderPortrait = (String) senderInfoMap.get("portrait");

        NwFlutterContentWrapper wrapper = new NwFlutterContentWrapper();
        wrapper.realDataContent = contentMap;

        NWSendPrivateCustomMsgRequest.Builder builder = new NWSendPrivateCustomMsgRequest.Builder();
        builder.content(wrapper, contentType);
        builder.extra(extra);
        builder.receiverInfo(receiverUid, receiverNickName, receiverPortrait);
        builder.senderInfo(senderUid, senderNickName, senderPortrait);
        return builder.build();
    }
}
