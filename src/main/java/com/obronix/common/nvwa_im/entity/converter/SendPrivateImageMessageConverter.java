/*
 * Builds a private image message request from a Flutter call. The "file_url" string goes to the
 * builder's fileUri and the extra is passed through unchanged. The "sender" and "receiver" maps
 * are each reduced to uid, nick and portrait for NWSendPrivateImageMsgRequest.Builder.
 */
package com.obronix.common.nvwa_im.entity.converter;

import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateImageMsgRequest;
import com.obronix.common.nvwa_im.json.LongConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class SendPrivateImageMessageConverter {

    public static NWSendPrivateImageMsgRequest fromMethodCall(MethodCall call) {
        String fileUrl = call.<String>argument("file_url");
        Object extra = call.argument("extra");
        Map senderInfoMap = call.argument("sender");
        // Both maps must be non-null. No target_id is read; only the receiver's uid, nick and
        // portrait identify the other party.
        Map receiverInfoMap = call.argument("receiver");

        long receiverUid = LongConverter.toLong(receiverInfoMap.get("uid"));
        String receiverNickName = (String) receiverInfoMap.get("nick");
        String receiverPortrait = (String) receiverInfoMap.get("portrait");

        long senderUid = LongConverter.toLong(senderInfoMap.get("uid"));
        String senderNickName = (String) senderInfoMap.get("nick");
        String senderPortrait = (String) senderInfoMap.get("portrait");

        NWSendPrivateImageMsgRequest.Builder builder = new NWSendPrivateImageMsgRequest.Builder();
        builder.fileUri(fileUrl);
        builder.receiverInfo(receiverUid, receiverNickName, receiverPortrait);
        builder.extra(extra);
        builder.senderInfo(senderUid, senderNickName, senderPortrait);
        return builder.build();
    }

}
