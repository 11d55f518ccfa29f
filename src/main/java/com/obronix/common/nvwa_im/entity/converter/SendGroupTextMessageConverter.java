/*
 * Builds a group text message request from a Flutter call. The "content" string, group target id
 * and extra go straight to NWSendGroupTextMsgRequest.Builder, along with the uid, nick and
 * portrait read from the sender_info map.
 */
package com.obronix.common.nvwa_im.entity.converter;

import com.obronix.common.newimcomponent.api.model.request.NWSendGroupTextMsgRequest;
import com.obronix.common.nvwa_im.json.LongConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class SendGroupTextMessageConverter {

    public static NWSendGroupTextMsgRequest fromMethodCall(MethodCall call) {
        String textContent = (String) call.argument("content");
        long targetId = LongConverter.toLong(call.argument("target_id"));
        Object extra = call.argument("extra");
        // sender_info must be a non-null map, and a nick or portrait that is not a String makes
        // the casts below throw ClassCastException.
        Map senderInfoMap = call.argument("sender_info");

        long uid = LongConverter.toLong(senderInfoMap.get("uid"));
        String nick = (String) senderInfoMap.get("nick");
        String portrait = (String) senderInfoMap.get("portrait");

        NWSendGroupTextMsgRequest.Builder builder = new NWSendGroupTextMsgRequest.Builder();
        builder.content(textContent);
        builder.targetId(targetId);
        builder.extra(extra);
        builder.senderInfo(uid, nick, portrait);
        return builder.build();
    }
}
