/*
 * Gson-mapped chat message with ids, conversation type, owner and target, timestamps, a type code,
 * a polymorphic content object and generic user info. fromJson parses through MessageParser and
 * passes "type" as the key field. It then hands the raw JSON and the parsed content to
 * ImFlutterDataUtils to handle Flutter content.
 */
package com.obronix.common.newimcomponent.api.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.newimcomponent.api.flutter.ImFlutterDataUtils;
import com.obronix.common.newimcomponent.parser.MessageParser;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

@Keep
public class NWChatMessageEntity<U>  extends NvwaBaseWithUserEntity<Object, U> {
    //消息 id
    @SerializedName("msg_id")
    public long messageId;

    @SerializedName("seq_id")
    public long sequenceId;

    @SerializedName("version_id")
    public long versionId;

    //会话类型
    @SerializedName("conversation_type")
    public int conversationType;

    @SerializedName("owner_id")
    public long ownerId;

    @SerializedName("target_id")
    public long targetId;

    @SerializedName("update_time")
    public long updateTime;

    @SerializedName("create_time")
    public long createTime;

    @SerializedName("type")
    public int contentType;

    @SerializedName("is_sender")
    public boolean isSender;

    @SerializedName("status")
    public int status;

    @SerializedName("content")
    public BaseMessageContent content;

    @SerializedName("user_info")
    public U userInfo;

    public boolean isLocal = false;

    public static <T extends NWChatMessageEntity<?>> T fromJson(String json, Class<T> tClass) {
        try {
            T t = MessageParser.getInstance().parse(json, tClass, tClass, "type");
            BaseMessageContent content = t.content;//消息属性字段

            //处理Flutter数据的解析
            ImFlutterDataUtils.handleFlutterContent(json, content);
            return t;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
