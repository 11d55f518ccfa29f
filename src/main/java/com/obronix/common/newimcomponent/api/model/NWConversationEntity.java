package com.obronix.common.newimcomponent.api.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.newimcomponent.api.flutter.ImFlutterDataUtils;
import com.obronix.common.newimcomponent.parser.MessageParser;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

/**
 * Extra fills the base entity's extra slot, and the user slot is typed as Object.
 */
@Keep
public class NWConversationEntity<Extra> extends NvwaBaseWithUserEntity<Extra, Object>{
    // 发起消息的人userid
    @SerializedName("last_msg_sender")
    public long lastMsgSenderId;

    @SerializedName("last_msg_sender_nick")
    public String lastMsgNickName;

    //会话id
    @SerializedName("target_id")
    public long targetId;

    @SerializedName("last_msgid")
    public long lastMsgId;
    // 会话类型
    @SerializedName("conversation_type")
    public int conversationType;
    // 未读消息数
    @SerializedName("unread_count")
    public int unreadCount;
    // 会话名称
    @SerializedName("conversation_name")
    public String conversationName;
    // 会话头像
    @SerializedName("conversation_portrait")
    public String conversationPortrait;
    @SerializedName("del_status")
    public int delStatus;// 删除会话标记
    //该会话最后一条消息类型
    @SerializedName("last_msg_type")
    public int lastMsgContentType;
    
    @SerializedName("update_time")
    public long updateTime;

    // 消息属性字段
    @SerializedName("last_msg_content")
    public BaseMessageContent lasMsgContent;

    @SerializedName("version_id")
    public long versionId;

    public static <T extends NWConversationEntity<?>> T fromJson(String json, Class<T> tClass){
        try {
            // Parsing uses the same parser and "type" key as NWChatMessageEntity.fromJson.
            T t = MessageParser.getInstance().parse(json, tClass, tClass, "type");

            //处理字段
            ImFlutterDataUtils.handleFlutterContent(json, t.lasMsgContent);
            return t;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
