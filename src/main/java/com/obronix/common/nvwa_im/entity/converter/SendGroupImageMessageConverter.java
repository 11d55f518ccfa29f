/*
 * Builds a group image message request from a Flutter call. The "file_url" string is passed to the
 * builder's fileUri, along with the group target id, the extra, and the uid, nick and portrait
 * taken from the sender_info map.
 */
package com.obronix.common.nvwa_im.entity.converter;

import com.obronix.common.newimcomponent.api.model.request.NWSendGroupImageMsgRequest;
import com.obronix.common.nvwa_im.json.LongConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class SendGroupImageMessageConverter {

    public static NWSendGroupImageMsgRequest fromMethodCall(MethodCall call) {
        String fileUrl = call.argument("file_url");
        long targetId = LongConverter.toLong(call.argument("target_id"));
        Object extra = call.argument("extra");
        // sender_info must be a non-null map, because its entries are read below without a check.
        Map senderInfoMap = call.argument("sender_info");

        long uid = LongConverter.toLong(senderInfoMap.get("uid"));
        String nick = (String) senderInfoMap.get("nick");
        String portrait = (String) senderInfoMap.get("portrait");

        NWSendGroupImageMsgRequest.Builder builder = new NWSendGroupImageMsgRequest.Builder();
        builder.fileUri(fileUrl);
        builder.targetId(targetId);
        builder.extra(extra);
        builder.senderInfo(uid, nick, portrait);
        return builder.build();
    }

}
