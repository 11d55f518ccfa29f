/*
 * Declares the storage operations for chat messages and conversations, where every call is scoped
 * by a host uid and, for a single conversation, also by target id plus conversation type. Three
 * concrete methods compose the abstract primitives in a fixed order: conversation deletes and
 * host-wide deletes remove messages before conversation rows, and a message save deletes
 * same-sequence rows of its conversation before inserting. Subclasses supply every query and
 * write.
 */
package com.obronix.common.newimcomponent.db;

import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;

import java.util.List;

public abstract class ImDao {

    /**
     * Both calls match on the same three keys, and no transaction is opened here, so if the second
     * call fails the conversation row stays while its messages are already gone.
     */
    public void deleteConversation(long hostUid, long targetId, int conversationType){
        deleteMessages(hostUid, targetId, conversationType);//先删消息
        deleteConversationRecord(hostUid, targetId, conversationType);//在删记录
    }

    /**
     * 保存消息前先按会话和sequenceId删除消息，再插入
     */
    public long saveChatMessage(ChatMsgTableEntity imMessage){
        // The delete is keyed by conversation and sequenceId, so re-saving a message with the same
        // sequenceId in that conversation replaces the row. A row elsewhere with the same
        // messageId and sequenceId is not removed here; the insert replaces it (unique index).
        deleteMessages(imMessage.hostUid, imMessage.targetId, imMessage.conversationType, imMessage.sequenceId);
        // The value returned is whatever insertChatMessage reports for the new row, passed back
        // unchanged.
        return insertChatMessage(imMessage);
    }

    /**
     * Clears everything stored for one host account, messages first and then conversation rows, in
     * the same order deleteConversation uses.
     */
    public void deleteByHostUid(long hostUid){
        deleteMessagesByHostUid(hostUid);
        deleteConversationsByHostUid(hostUid);
    }

    public abstract long insertChatMessage(ChatMsgTableEntity imMessage);

    public abstract void insertChatMessages(List<ChatMsgTableEntity> imMessageList);

    public abstract long getMaxVersionId(long hostUid, long targetId, int conversationType);

    public abstract long getMessageCount(long hostUid, long targetId, int conversationType);

    public abstract List<String> queryMessageIds(long hostUid, long targetId, int conversationType, long versionId, long originId);

    /**
     * This overload narrows the delete to one sequence position inside the conversation, and
     * saveChatMessage relies on it to replace a message before re-inserting it.
     */
    public abstract void deleteMessages(long hostUid, long targetId, int conversationType, long sequenceId);

    public abstract void deleteMessages(long hostUid, long targetId, int conversationType);

    public abstract void deleteMessagesByHostUid(long hostUid);

    public abstract List<String> queryOriginDataStrings(long hostUid, long targetId, int conversationType);

    public abstract List<Long> queryAutoIds(long hostUid, long targetId, int conversationType, long versionId);

    public abstract void insertConversation(ConversationTableEntity conversation);

    public abstract void deleteConversationsByHostUid(long hostUid);

    public abstract void deleteConversationRecord(long hostUid, long targetId, int conversationType);

    public abstract void insertConversations(List<ConversationTableEntity> conversations);

    public abstract ConversationTableEntity queryConversation(long hostUid, long targetId, int conversationType);

    public abstract List<ChatMsgTableEntity> queryMessages(long hostUid, long targetId, int conversationType, long versionId, int limit);

    public abstract long getUnreadCountByHostUid(long hostUid);

    public abstract int getUnreadCount(long hostUid, long targetId, int conversationType);

    public abstract long getMaxSequenceId(long hostUid, long targetId, int conversationType);


}
