/*
 * Builds a private text message request from a Flutter call. The "content" string and the extra go
 * straight to NWSendPrivateTextMsgRequest.Builder, while the "sender" and "receiver" maps are each
 * reduced to uid, nick and portrait.
 */
package com.obronix.common.nvwa_im.entity.converter;

import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateTextMsgRequest;
import com.obronix.common.nvwa_im.json.LongConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class SendPrivateTextMessageConverter {

    public static NWSendPrivateTextMsgRequest fromMethodCall(MethodCall call) {
        String textContent = call.<String>argument("content");
        Object extra = call.argument("extra");
        Map senderInfoMap = call.argument("sender");
        // Both maps must be non-null, and nick and portrait must be Strings or the casts below
        // throw ClassCastException; no target_id is read.
        Map receiverInfoMap = call.argument("receiver");

        long receiverUid = LongConverter.toLong(receiverInfoMap.get("uid"));
        String receiverNickName = (String) receiverInfoMap.get("nick");
        String receiverPortrait = (String) receiverInfoMap.get("portrait");

        long senderUid = LongConverter.toLong(senderInfoMap.get("uid"));
        String senderNickName = (String) senderInfoMap.get("nick");
        String senderPortrait = (String) senderInfoMap.get("portrait");

        NWSendPrivateTextMsgRequest.Builder builder = new NWSendPrivateTextMsgRequest.Builder();
        builder.content(textContent);
        builder.extra(extra);
        builder.receiverInfo(receiverUid, receiverNickName, receiverPortrait);
        builder.senderInfo(senderUid, senderNickName, senderPortrait);
        return builder.build();
    }

}
