/*
 * Static helpers that turn stored rows, JSON strings and Gson elements into typed message and
 * conversation entities, and turn entities back into table rows. They also sort messages and rows
 * by creation time and build outgoing local messages. Each list converter returns a new list,
 * gives an empty list for null or empty input and keeps input order; the entity parsers also drop
 * items whose parse returns null. createImageMessage and createTextMessage get a content object
 * from createContent, fill it and pass it to createMessage, which stamps owner, times and a
 * starting version id read from ImDatabase2; createUnsentMessage does the same stamping around
 * content the caller already built.
 */
package com.obronix.common.newimcomponent.parser;

import com.google.gson.JsonElement;
import com.obronix.common.newimcomponent.NvwaImSdk;
import com.obronix.common.newimcomponent.api.flutter.ImFlutterDataUtils;
import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.db.ImDatabase2;
import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;
import com.obronix.common.newimcomponent.internal.ContentTypeRegistry;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.NWImageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class MessageEntityUtils {

    /**
     * Parses each row's originDataString into clazz with NWChatMessageEntity.fromJson. Rows that
     * fail to parse are skipped, so the result can be shorter than the input.
     */
    public static <T extends NWChatMessageEntity<?>> List<T> chatMessagesFromTable(
        List<ChatMsgTableEntity> tableEntities,
        Class<T> clazz
    ) {
        if (tableEntities == null || tableEntities.isEmpty()) {
            return new ArrayList<>();
        }

        List<T> messages = new ArrayList<>(tableEntities.size());
        for (int i = 0; i < tableEntities.size(); i++) {
            T msg = NWChatMessageEntity.fromJson(tableEntities.get(i).originDataString, clazz);
            if (msg != null) {
                messages.add(msg);
            }
        }

        return messages;
    }

    /**
     * Same pattern for raw JSON strings: one fromJson per entry, with null results dropped.
     */
    public static <T extends NWChatMessageEntity<?>> List<T> chatMessagesFromJson(
        List<String> jsonMsgs,
        Class<T> clazz
    ) {
        if (jsonMsgs == null || jsonMsgs.isEmpty()) {
            return new ArrayList<>();
        }

        List<T> messages = new ArrayList<>(jsonMsgs.size());
        for (int i = 0; i < jsonMsgs.size(); i++) {
            T msg = NWChatMessageEntity.fromJson(jsonMsgs.get(i), clazz);
            if (msg != null) {
                messages.add(msg);
            }
        }

        return messages;
    }

    /**
     * Conversation counterpart of chatMessagesFromJson; entries that do not parse are left out.
     */
    public static <T extends NWConversationEntity<?>> List<T> conversationsFromJson(
        List<String> jsonList,
        Class<T> clazz
    ) {
        if (jsonList == null || jsonList.isEmpty()) {
            return new ArrayList<>();
        }

        List<T> result = new ArrayList<>(jsonList.size());
        for (int i = 0; i < jsonList.size(); i++) {
            T conversationItem = NWConversationEntity.fromJson(jsonList.get(i), clazz);
            if (conversationItem != null) {
                result.add(conversationItem);
            }
        }

        return result;
    }

    /**
     * Serializes each Gson element back to a string with toString and runs it through
     * NWConversationEntity.fromJson, so elements take the same path as conversationsFromJson.
     */
    public static <T extends NWConversationEntity<?>> List<T> conversationsFromJsonElements(
        List<JsonElement> data,
        Class<T> clazz
    ) {
        if (data == null || data.isEmpty()) {
            return new ArrayList<>();
        }

        List<T> conversationItems = new ArrayList<>(data.size());
        for (int i = 0; i < data.size(); i++) {
            T conversationItem = NWConversationEntity.fromJson(data.get(i).toString(), clazz);
            if (conversationItem != null) {
                conversationItems.add(conversationItem);
            }
        }

        return conversationItems;
    }

    /**
     * Maps each conversation entity to a table row. Unlike the parsers, it adds every result
     * without a null check, so the output has one row per input item.
     */
    public static <T extends NWConversationEntity<?>> List<ConversationTableEntity> toConversationTables(
        List<T> conversationItems
    ) {
        if (conversationItems == null || conversationItems.isEmpty()) {
            return new ArrayList<>();
        }

        List<ConversationTableEntity> result = new ArrayList<>(conversationItems.size());
        for (int i = 0; i < conversationItems.size(); i++) {
            ConversationTableEntity table = ConversationTableEntity.fromConversationItem(conversationItems.get(i));
            result.add(table);
        }

        return result;
    }

    /**
     * Sorts in place by createTime, ascending. Collections.sort is stable, so equal times keep
     * their relative order. The long difference is reduced to 1, -1 or 0 instead of being cast to
     * int. Example: createTime 5000 against 3000 gives ct 2000, which returns 1, so the 3000
     * message comes first.
     */
    public static <T extends NWChatMessageEntity<?>> void sortChatMessages(List<T> messages) {
        Collections.sort(messages, (m1, m2) -> {
            long ct = m1.createTime - m2.createTime;
            if (ct > 0) {
                return 1;
            }

            if (ct < 0) {
                return -1;
            }

            return 0;
        });
    }

    /**
     * Same ascending createTime ordering, applied in place to message table rows.
     */
    public static void sortChatTables(List<ChatMsgTableEntity> msgTables) {
        Collections.sort(msgTables, (m1, m2) -> {
            long ct = m1.createTime - m2.createTime;
            if (ct > 0) {
                return 1;
            }

            if (ct < 0) {
                return -1;
            }

            return 0;
        });
    }

    /**
     * Builds conversation rows straight from Gson elements with ConversationTableEntity.fromJson,
     * with no null filtering.
     */
    public static List<ConversationTableEntity> conversationTablesFromJson(
        List<JsonElement> data
    ) {
        if (data == null || data.isEmpty()) {
            return new ArrayList<>();
        }

        List<ConversationTableEntity> conversationTables = new ArrayList<>(data.size());
        for (int i = 0; i < data.size(); i++) {
            ConversationTableEntity table = ConversationTableEntity.fromJson(data.get(i));
            conversationTables.add(table);
        }

        return conversationTables;
    }

    /**
     * Message-row counterpart of conversationTablesFromJson; each element becomes one row,
     * whatever fromJson returns.
     */
    public static List<ChatMsgTableEntity> chatTablesFromJson(
        List<JsonElement> data
    ) {
        if (data == null || data.isEmpty()) {
            return new ArrayList<>();
        }

        List<ChatMsgTableEntity> tables = new ArrayList<>(data.size());
        for (int i = 0; i < data.size(); i++) {
            ChatMsgTableEntity table = ChatMsgTableEntity.fromJson(data.get(i));
            tables.add(table);
        }

        return tables;
    }

    /**
     * True only when root is non-null and its target_id and conversation_type both equal the given
     * values. optLong and optInt read a missing key as 0, so a root without these keys matches
     * targetId 0 with conversationType 0.
     */
    public static boolean matchesConversation(long targetId, int conversationType, JSONObject root) {
        if (root != null) {
            long rid = root.optLong("target_id");
            int rt = root.optInt("conversation_type");
            if (targetId == rid && conversationType == rt) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stores filePath as the content and, when the content is an NWImageContent, also its width
     * and height. When the content type is 2 and the content class is an NwFlutterContentWrapper,
     * ImFlutterDataUtils also wraps the path and size. If createContent returns null, the message
     * is still built, with null content.
     */
    public static<T extends NWChatMessageEntity<?>> T createImageMessage(Class<T> clazz,
                                                                         String filePath,
                                                                         int width,
                                                                         int height,
                                                                         int cType, int conType, long targetId, long sequenceId) {
        BaseMessageContent content = createContent(cType);
        if (content != null) {
            content.content = filePath;
            if (content instanceof NWImageContent) {
                NWImageContent ic = (NWImageContent) content;
                ic.width = width;
                ic.height = height;
            }
            if (content instanceof NwFlutterContentWrapper
                    && cType == 2) {
                ImFlutterDataUtils.wrapFlutterImageContent((NwFlutterContentWrapper) content, filePath, width, height);

            }

        }

        return createMessage(clazz, content, cType, conType, targetId, sequenceId);
    }

    /**
     * Text counterpart of createImageMessage: the text becomes the content, and Flutter wrapping
     * applies only to content type 1. The instanceof test also covers a null content, because
     * instanceof is false for null.
     */
    public static<T extends NWChatMessageEntity<?>> T createTextMessage(Class<T> clazz,
                                                                        String text,
                                                                        int cType, int conType, long targetId, long sequenceId) {
        BaseMessageContent content = createContent(cType);
        if (content != null) {
            content.content = text;
        }
        if (content instanceof NwFlutterContentWrapper && cType==1) {
            ImFlutterDataUtils.wrapFlutterTextContent((NwFlutterContentWrapper) content,text);
        }

        return createMessage(clazz, content, cType, conType, targetId, sequenceId);
    }

    /**
     * Instantiates the class registered for contentType in ContentTypeRegistry through its
     * no-argument constructor. An unregistered type falls back to a plain BaseMessageContent. A
     * reflection failure is printed and null is returned. The cast to T is unchecked, so the
     * caller gets whatever class the registry holds.
     */
    @SuppressWarnings("unchecked")
    private static <T extends BaseMessageContent> T createContent(int contentType) {
        Class<? extends BaseMessageContent> contentClaszz = ContentTypeRegistry.getInstance().getContentType(contentType);
        if (contentClaszz == null) {
            contentClaszz = BaseMessageContent.class;
        }

        try {
            return (T) contentClaszz.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a local outgoing message around caller-supplied content, with status 0 and no
     * userInfo; every other field is filled as in createMessage. If clazz cannot be instantiated,
     * the error is printed and null is returned.
     */
    public static <C extends BaseMessageContent, T extends NWChatMessageEntity<?>> T createUnsentMessage(Class<T> clazz,
                                                                                                        C content,
                                                                                                        int cType,
                                                                                                        int conType,
                                                                                                        long targetId,
                                                                                                        long sequenceId) {
        long owner = NvwaImSdk.getInstance().getUserId();
        long cTime = System.currentTimeMillis();
        long initVersionId = ImDatabase2.getInstance().getDao()
            .getMaxVersionId(owner, targetId, conType);
        // The starting version is the largest one stored for this owner, target and conversation
        // type. When the DAO returns 0, the current time is used instead. Example: a stored
        // maximum of 0 with cTime 5000 gives versionId 5000, while a stored maximum of 42 is kept
        // as is.
        if (initVersionId == 0) {
            initVersionId = cTime;
        }

        NWChatMessageEntity message = null;
        try {
            message = clazz.newInstance();
            message.contentType = cType;
            message.conversationType = conType;
            message.extra = null;
            message.createTime = cTime;
            message.messageId = 0;
            message.versionId = initVersionId;
            message.isSender = true;
            message.ownerId = NvwaImSdk.getInstance().getUserId();
            message.sequenceId = sequenceId;
            message.status = 0;
            message.targetId = targetId;
            message.updateTime = cTime;
            message.content = content;
            message.userInfo = null;
            message.isLocal = true;

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return (T) message;
    }

    /**
     * Differs from createUnsentMessage only in setting status to 2 and taking userInfo from
     * NvwaImSdk.getExtra(). messageId starts at 0, and isSender and isLocal are true.
     */
    public static <T extends NWChatMessageEntity<?>, C extends BaseMessageContent> T createMessage(Class<T> clazz,
                                                                 C content,
                                                                 int cType,
                                                                 int conType,
                                                                 long targetId,
                                                                 long sequenceId) {
        long owner = NvwaImSdk.getInstance().getUserId();
        long cTime = System.currentTimeMillis();
        long initVersionId = ImDatabase2.getInstance().getDao()
            .getMaxVersionId(owner, targetId, conType);
        // A DAO result of 0 is replaced by the creation time, as in createUnsentMessage.
        if (initVersionId == 0) {
            initVersionId = cTime;
        }

        NWChatMessageEntity message = null;
        try {
            message = clazz.newInstance();
            message.contentType = cType;
            message.conversationType = conType;
            message.extra = null;
            message.createTime = cTime;
            message.messageId = 0;
            message.versionId = initVersionId;
            message.isSender = true;
            message.ownerId = NvwaImSdk.getInstance().getUserId();
            message.sequenceId = sequenceId;
            message.status = 2;
            message.targetId = targetId;
            message.updateTime = cTime;
            message.content = content;
            message.isLocal = true;
            message.userInfo = NvwaImSdk.getInstance().getExtra();

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return (T) message;
    }

    /**
     * Returns the smallest versionId in list, or cTime when the list is empty; for example,
     * versions 30, 12 and 45 give 12. The search starts from Long.MAX_VALUE, so a non-empty list
     * returns that value only if every version equals it.
     */
    public static <T extends NWChatMessageEntity<?>> long minChatVersionId(List<T> list, long cTime) {
        if (list.isEmpty()) {
            return cTime;
        } else {
            long minVid = Long.MAX_VALUE;
            for (T msg : list) {
                long mvid = msg.versionId;
                if (mvid < minVid) {
                    minVid = mvid;
                }
            }

            return minVid;
        }
    }

    /**
     * Conversation counterpart of minChatVersionId; an empty list returns initVersionId.
     */
    public static <T extends NWConversationEntity<?>> long minConversationVersionId(List<T> list, long initVersionId) {
        if (list.isEmpty()) {
            return initVersionId;
        } else {
            long minVid = Long.MAX_VALUE;
            for (T msg : list) {
                long mvid = msg.versionId;
                if (mvid < minVid) {
                    minVid = mvid;
                }
            }

            return minVid;
        }
    }
}
