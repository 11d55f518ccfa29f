/*
 * Rebuilds a private message for resending from a Flutter call. The "msg_entity" map is copied
 * field by field into an NWChatMessageEntityForFlutter, with its "content" map wrapped in an
 * NwFlutterContentWrapper. The "sender" and "receiver" maps are each reduced to uid, nick and
 * portrait. Everything is then handed to NWResendPrivateMsgRequest.Builder, and the result of
 * build() is returned.
 */
package com.obronix.common.nvwa_im.entity.converter;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.request.NWResendPrivateMsgRequest;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;
import com.obronix.common.nvwa_im.json.LongConverter;
import com.obronix.common.nvwa_im.json.UserInfoParser;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class ResendPrivateMessageConverter {

    public static NWResendPrivateMsgRequest fromMethodCall(MethodCall call) {
        Object extra = call.argument("extra");
        Map senderMap = call.argument("sender");
        Map msgEntityMap = call.argument("msg_entity");
        // These are the "sender" and "receiver" keys, not the "sender_info" key the group
        // converters use. The sender, receiver and msg_entity values must all be non-null maps.
        Map receiverInfoMap = call.argument("receiver");

        long receiverUid = LongConverter.toLong(receiverInfoMap.get("uid"));
        String receiverNickName = (String) receiverInfoMap.get("nick");
        String receiverPortrait = (String) receiverInfoMap.get("portrait");

        long senderUid = LongConverter.toLong(senderMap.get("uid"));
        String senderNickName = (String) senderMap.get("nick");
        String senderPortrait = (String) senderMap.get("portrait");

        // The variable is typed as the base NWChatMessageEntity while the Flutter subclass is
        // instantiated, so every field set below belongs to the base type.
        NWChatMessageEntity msgEntity = new NWChatMessageEntityForFlutter();
        msgEntity.messageId = LongConverter.toLong(msgEntityMap.get("msg_id"));
        // conversation_type, is_sender, status and type are cast directly, so each must arrive as
        // exactly an Integer or Boolean; the long values go through LongConverter.
        msgEntity.conversationType = (Integer) msgEntityMap.get("conversation_type");
        msgEntity.targetId = LongConverter.toLong(msgEntityMap.get("target_id"));
        msgEntity.ownerId = LongConverter.toLong(msgEntityMap.get("owner_id"));
        msgEntity.isSender = (Boolean) msgEntityMap.get("is_sender");
        msgEntity.status = (Integer) msgEntityMap.get("status");
        msgEntity.contentType = (Integer) msgEntityMap.get("type");
        msgEntity.createTime = LongConverter.toLong(msgEntityMap.get("create_time"));
        msgEntity.updateTime = LongConverter.toLong(msgEntityMap.get("update_time"));
        msgEntity.versionId = LongConverter.toLong(msgEntityMap.get("version_id"));
        msgEntity.sequenceId = LongConverter.toLong(msgEntityMap.get("seq_id"));
        msgEntity.isLocal = (Boolean) msgEntityMap.get("isLocal");

        NwFlutterContentWrapper wrapper = new NwFlutterContentWrapper();
        Map contentMap = (Map) msgEntityMap.get("content");
        // content must be a map. Both its Flutter-only data map and its serialized string are
        // copied, and each is null when its key is missing.
        wrapper.realDataContent = (Map) contentMap.get("real_data_content_only_for_flutter");
        wrapper.content = (String) contentMap.get("content");
        msgEntity.content = wrapper;

        msgEntity.userInfo = UserInfoParser.parse((Map) msgEntityMap.get("user_info"));

        NWResendPrivateMsgRequest.Builder builder = new NWResendPrivateMsgRequest.Builder();
        builder.extra(extra);
        builder.msgEntity(msgEntity);
        builder.receiverInfo(receiverUid, receiverNickName, receiverPortrait);
        builder.senderInfo(senderUid, senderNickName, senderPortrait);

        return builder.build();
    }

}
