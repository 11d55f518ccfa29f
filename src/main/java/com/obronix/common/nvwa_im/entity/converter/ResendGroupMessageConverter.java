/*
 * Rebuilds a group message for resending from a Flutter call. The "msg_entity" map is copied field
 * by field into an NWChatMessageEntityForFlutter, and its nested "content" map becomes an
 * NwFlutterContentWrapper. The "sender_info" map becomes a UserInfoEntity. The entity, the sender
 * and the extra are then set directly on a new ResendGroupMessageConverter, which is itself the
 * NWResendGroupMsgRequest returned.
 */
package com.obronix.common.nvwa_im.entity.converter;

import com.obronix.common.baselibcomponent.model.UserInfoEntity;
import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.request.NWResendGroupMsgRequest;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;
import com.obronix.common.nvwa_im.json.LongConverter;
import com.obronix.common.nvwa_im.json.UserInfoParser;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class ResendGroupMessageConverter extends NWResendGroupMsgRequest<NWChatMessageEntityForFlutter> {

    public static ResendGroupMessageConverter fromMethodCall(MethodCall call) {
        Object extra = call.argument("extra");
        // Both sender_info and msg_entity must be non-null maps, because their entries are read
        // without any check.
        Map senderInfoMap = call.argument("sender_info");
        Map msgEntityMap = call.argument("msg_entity");

        long senderUid = LongConverter.toLong(senderInfoMap.get("uid"));
        String senderNickName = (String) senderInfoMap.get("nick");
        String senderPortrait = (String) senderInfoMap.get("portrait");

        NWChatMessageEntityForFlutter msgEntity = new NWChatMessageEntityForFlutter();
        msgEntity.messageId = LongConverter.toLong(msgEntityMap.get("msg_id"));
        // Integer and Boolean fields are cast directly, so each value must arrive with exactly
        // that boxed type; ids and timestamps go through LongConverter instead.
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
        // This key is camel-case "isLocal", unlike the snake-case keys around it.
        msgEntity.isLocal = (Boolean) msgEntityMap.get("isLocal");

        NwFlutterContentWrapper wrapper = new NwFlutterContentWrapper();
        Map contentMap = (Map) msgEntityMap.get("content");
        // The content map itself must be present, but either inner key may be missing, in which
        // case that field is stored as null.
        wrapper.realDataContent = (Map) contentMap.get("real_data_content_only_for_flutter");
        wrapper.content = (String) contentMap.get("content");
        msgEntity.content = wrapper;

        // The user_info map inside msg_entity feeds the entity's userInfo, while sender_info feeds
        // the request's senderInfo; nothing checks that the two agree.
        msgEntity.userInfo = UserInfoParser.parse((Map) msgEntityMap.get("user_info"));

        UserInfoEntity senderInfo = new UserInfoEntity();
        senderInfo.uid = senderUid;
        senderInfo.portrait = senderPortrait;
        senderInfo.nick = senderNickName;


        ResendGroupMessageConverter request = new ResendGroupMessageConverter();
        request.extra = extra;
        request.msgEntity = msgEntity;
        request.senderInfo = senderInfo;

        return request;
    }

}
