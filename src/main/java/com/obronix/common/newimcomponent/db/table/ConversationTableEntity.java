/*
 * Builds a conversations row from a conversation's JSON by reading each key field by name and
 * keeping the whole element as text. fromConversationItem first turns an entity into that JSON
 * with the shared Gson, so both ways of making a row end in fromJson.
 */
package com.obronix.common.newimcomponent.db.table;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.newimcomponent.NvwaImSdk;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;

/**
 * One row of conversations: the keys, unread count and version of a conversation and its whole
 * JSON in originDataString, stored for the logged-in user (hostUid).
 */
public class ConversationTableEntity {
    public long autoId;
    public long hostUid;
    public long targetId;
    public int conversationType;
    public long updateTime;
    public int unreadCount;
    public long versionId;
    public String originDataString;

    /**
     * Missing or JSON-null fields become 0 through ChatMsgTableEntity.longOf, and the element must
     * be a JSON object or getAsJsonObject throws. hostUid comes from the SDK's user id at the
     * moment of the call, not from the JSON. A count above the int range wraps in the (int) cast.
     */
    public static ConversationTableEntity fromJson(JsonElement element) {
        JsonObject json = element.getAsJsonObject();
        ConversationTableEntity table = new ConversationTableEntity();
        table.hostUid = NvwaImSdk.getInstance().getUserId();
        table.targetId = ChatMsgTableEntity.longOf(json, "target_id");
        table.conversationType = (int) ChatMsgTableEntity.longOf(json, "conversation_type");
        table.updateTime = ChatMsgTableEntity.longOf(json, "update_time");
        table.unreadCount = (int) ChatMsgTableEntity.longOf(json, "unread_count");
        table.versionId = ChatMsgTableEntity.longOf(json, "version_id");
        table.originDataString = element.toString();
        return table;
    }

    public static ConversationTableEntity fromConversationItem(NWConversationEntity<?> conversation) {
        return fromJson(NwGson.get().toJsonTree(conversation));
    }
}
