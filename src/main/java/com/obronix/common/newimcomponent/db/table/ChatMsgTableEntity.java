package com.obronix.common.newimcomponent.db.table;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obronix.common.newimcomponent.NvwaImSdk;

/**
 * One row of chat_messages: the keys of a message and its whole JSON in originDataString, stored
 * for the logged-in user (hostUid).
 */
public class ChatMsgTableEntity {
    public long autoId;
    public long hostUid;
    public long messageId;
    public int conversationType;
    public long targetId;
    public long createTime;
    public long sequenceId;
    public long versionId;
    public String originDataString;
    public boolean isLocal;

    /**
     * The row of one message as the server or the entity's JSON gives it.
     */
    public static ChatMsgTableEntity fromJson(JsonElement element) {
        JsonObject json = element.getAsJsonObject();
        ChatMsgTableEntity table = new ChatMsgTableEntity();
        table.hostUid = NvwaImSdk.getInstance().getUserId();
        table.messageId = longOf(json, "msg_id");
        table.conversationType = (int) longOf(json, "conversation_type");
        table.targetId = longOf(json, "target_id");
        table.createTime = longOf(json, "create_time");
        table.sequenceId = longOf(json, "seq_id");
        table.versionId = longOf(json, "version_id");
        table.originDataString = element.toString();
        table.isLocal = json.has("isLocal") && json.get("isLocal").getAsBoolean();
        return table;
    }

    static long longOf(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsLong();
    }
}
