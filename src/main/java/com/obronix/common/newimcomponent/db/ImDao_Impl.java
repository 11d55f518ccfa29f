/*
 * Implements ImDao with hand-written SQL over the chat_messages and conversations tables, all
 * through one RoomDatabase. Every query and statement is scoped by hostUid, so the rows of several
 * accounts share the tables and the per-account deletes clear just one of them. Writes go through
 * insert or execute, which compile a fresh statement, bind the arguments in order and close it;
 * the two list inserts wrap their loops in one transaction. Scalar reads go through queryLong,
 * which turns an empty result or NULL into 0, so a caller cannot tell no row from a stored 0.
 */
package com.obronix.common.newimcomponent.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The DAO of ImDatabase over its two tables. Every value goes to SQLite as a bound parameter.
 * Message cursors are version ids: rows the server gave have isLocal 0; a page is read below a
 * version (0: the newest page) and given oldest first.
 */
public class ImDao_Impl extends ImDao {

    /**
     * Binds hostUid, targetId and conversationType in that order, so every caller passes those
     * three first and any further arguments after them; the leading space lets it follow a table
     * name directly.
     */
    private static final String CONVERSATION = " WHERE hostUid = ? AND targetId = ? AND conversationType = ?";

    private final RoomDatabase __db;

    public ImDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    /**
     * The column list and the argument list must stay in the same order; autoId is not bound, so
     * SQLite supplies it, and isLocal is written as 1 or 0 because getMaxVersionId compares it
     * with 0. Returns the new row id.
     */
    @Override
    public long insertChatMessage(ChatMsgTableEntity m) {
        // A message that is stored already (same messageId and sequenceId) is replaced.
        return insert("INSERT OR REPLACE INTO `chat_messages` (`hostUid`,`messageId`,`conversationType`,`targetId`,"
                        + "`createTime`,`sequenceId`,`versionId`,`originDataString`,`isLocal`) VALUES (?,?,?,?,?,?,?,?,?)",
                m.hostUid, m.messageId, m.conversationType, m.targetId, m.createTime, m.sequenceId, m.versionId,
                m.originDataString, m.isLocal ? 1 : 0);
    }

    @Override
    public void insertChatMessages(List<ChatMsgTableEntity> imMessageList) {
        // One transaction for the whole loop: if any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row of this batch.
        __db.beginTransaction();
        try {
            for (ChatMsgTableEntity message : imMessageList) {
                insertChatMessage(message);
            }
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long getMaxVersionId(long hostUid, long targetId, int conversationType) {
        // Local rows are left out; MAX over no rows is NULL, which queryLong turns into 0, so a
        // conversation with no server rows gives 0.
        return queryLong("SELECT MAX(versionId) FROM chat_messages" + CONVERSATION + " AND isLocal = 0",
                hostUid, targetId, conversationType);
    }

    @Override
    public long getMessageCount(long hostUid, long targetId, int conversationType) {
        // Counts local and server rows alike; no row gives 0.
        return queryLong("SELECT COUNT(*) FROM chat_messages" + CONVERSATION, hostUid, targetId, conversationType);
    }

    /** The ids of the server's messages above a version whose id is above originId. */
    @Override
    public List<String> queryMessageIds(long hostUid, long targetId, int conversationType, long versionId, long originId) {
        List<String> ids = new ArrayList<>();
        // Both bounds are strict: with versionId 10 and originId 500, a row at version 11 with id
        // 501 is listed, one at version 10 is not. There is no ORDER BY, so the list's order is
        // not fixed.
        try (Cursor cursor = __db.query("SELECT messageId FROM chat_messages" + CONVERSATION
                + " AND versionId > ? AND messageId > ?", new Object[]{hostUid, targetId, conversationType, versionId, originId})) {
            while (cursor.moveToNext()) {
                // messageId is read as a long and returned as its decimal string.
                ids.add(String.valueOf(cursor.getLong(0)));
            }
        }
        return ids;
    }

    @Override
    public void deleteMessages(long hostUid, long targetId, int conversationType, long sequenceId) {
        // Removes every row of the conversation with that sequenceId, local or not; other rows
        // stay.
        execute("DELETE FROM chat_messages" + CONVERSATION + " AND sequenceId = ?", hostUid, targetId, conversationType, sequenceId);
    }

    @Override
    public void deleteMessages(long hostUid, long targetId, int conversationType) {
        // Removes all messages of the conversation, local ones too; the conversation row itself is
        // untouched.
        execute("DELETE FROM chat_messages" + CONVERSATION, hostUid, targetId, conversationType);
    }

    @Override
    public void deleteMessagesByHostUid(long hostUid) {
        execute("DELETE FROM chat_messages WHERE hostUid = ?", hostUid);
    }

    @Override
    public List<String> queryOriginDataStrings(long hostUid, long targetId, int conversationType) {
        List<String> result = new ArrayList<>();
        // Reads the whole conversation with no limit, ascending by versionId, with rows of equal
        // version in autoId order.
        try (Cursor cursor = __db.query("SELECT originDataString FROM chat_messages" + CONVERSATION
                + " ORDER BY versionId, autoId", new Object[]{hostUid, targetId, conversationType})) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        }
        return result;
    }

    @Override
    public List<Long> queryAutoIds(long hostUid, long targetId, int conversationType, long versionId) {
        List<Long> result = new ArrayList<>();
        // Strictly above versionId, local rows included, in no fixed order.
        try (Cursor cursor = __db.query("SELECT autoId FROM chat_messages" + CONVERSATION + " AND versionId > ?",
                new Object[]{hostUid, targetId, conversationType, versionId})) {
            while (cursor.moveToNext()) {
                result.add(cursor.getLong(0));
            }
        }
        return result;
    }

    @Override
    public void insertConversation(ConversationTableEntity c) {
        // OR REPLACE makes a conflicting row give way to this one; autoId is left for SQLite, and
        // the returned row id is dropped.
        insert("INSERT OR REPLACE INTO `conversations` (`hostUid`,`targetId`,`conversationType`,`updateTime`,`unreadCount`,"
                        + "`versionId`,`originDataString`) VALUES (?,?,?,?,?,?,?)",
                c.hostUid, c.targetId, c.conversationType, c.updateTime, c.unreadCount, c.versionId, c.originDataString);
    }

    @Override
    public void deleteConversationsByHostUid(long hostUid) {
        execute("DELETE FROM conversations WHERE hostUid = ?", hostUid);
    }

    @Override
    public void deleteConversationRecord(long hostUid, long targetId, int conversationType) {
        // Touches only the conversations table; the conversation's messages are removed by
        // deleteMessages, not here.
        execute("DELETE FROM conversations" + CONVERSATION, hostUid, targetId, conversationType);
    }

    @Override
    public void insertConversations(List<ConversationTableEntity> conversations) {
        __db.beginTransaction();
        try {
            for (ConversationTableEntity conversation : conversations) {
                insertConversation(conversation);
            }
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public ConversationTableEntity queryConversation(long hostUid, long targetId, int conversationType) {
        try (Cursor cursor = __db.query("SELECT * FROM conversations" + CONVERSATION,
                new Object[]{hostUid, targetId, conversationType})) {
            // No matching row gives null; if several rows match, only the first is read.
            if (!cursor.moveToFirst()) {
                return null;
            }
            ConversationTableEntity c = new ConversationTableEntity();
            // Columns are looked up by name, so their order in the table does not matter; a
            // missing column makes getColumnIndexOrThrow throw.
            c.autoId = cursor.getLong(cursor.getColumnIndexOrThrow("autoId"));
            c.hostUid = cursor.getLong(cursor.getColumnIndexOrThrow("hostUid"));
            c.targetId = cursor.getLong(cursor.getColumnIndexOrThrow("targetId"));
            c.conversationType = cursor.getInt(cursor.getColumnIndexOrThrow("conversationType"));
            c.updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("updateTime"));
            c.unreadCount = cursor.getInt(cursor.getColumnIndexOrThrow("unreadCount"));
            c.versionId = cursor.getLong(cursor.getColumnIndexOrThrow("versionId"));
            c.originDataString = cursor.getString(cursor.getColumnIndexOrThrow("originDataString"));
            return c;
        }
    }

    @Override
    public List<ChatMsgTableEntity> queryMessages(long hostUid, long targetId, int conversationType, long versionId, int limit) {
        List<ChatMsgTableEntity> result = new ArrayList<>();
        // versionId is bound twice: 0 makes the first test true and drops the bound, while any
        // other value keeps only rows strictly below it. With versionId 120 and limit 20, the 20
        // newest rows under 120 are read, newest first.
        try (Cursor cursor = __db.query("SELECT * FROM chat_messages" + CONVERSATION
                        + " AND (? = 0 OR versionId < ?) ORDER BY versionId DESC, autoId DESC LIMIT ?",
                new Object[]{hostUid, targetId, conversationType, versionId, versionId, limit})) {
            while (cursor.moveToNext()) {
                ChatMsgTableEntity m = new ChatMsgTableEntity();
                m.autoId = cursor.getLong(cursor.getColumnIndexOrThrow("autoId"));
                m.hostUid = cursor.getLong(cursor.getColumnIndexOrThrow("hostUid"));
                m.messageId = cursor.getLong(cursor.getColumnIndexOrThrow("messageId"));
                m.conversationType = cursor.getInt(cursor.getColumnIndexOrThrow("conversationType"));
                m.targetId = cursor.getLong(cursor.getColumnIndexOrThrow("targetId"));
                m.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("createTime"));
                m.sequenceId = cursor.getLong(cursor.getColumnIndexOrThrow("sequenceId"));
                m.versionId = cursor.getLong(cursor.getColumnIndexOrThrow("versionId"));
                m.originDataString = cursor.getString(cursor.getColumnIndexOrThrow("originDataString"));
                // Any nonzero value reads as true, matching the 1 that insertChatMessage writes.
                m.isLocal = cursor.getInt(cursor.getColumnIndexOrThrow("isLocal")) != 0;
                result.add(m);
            }
        }
        // Rows came newest first; reversing gives oldest first, so versions 130, 125, 121 come
        // back as 121, 125, 130.
        Collections.reverse(result);
        return result;
    }

    @Override
    public long getUnreadCountByHostUid(long hostUid) {
        // SUM over an account with no conversations is NULL, which queryLong gives as 0.
        return queryLong("SELECT SUM(unreadCount) FROM conversations WHERE hostUid = ?", hostUid);
    }

    @Override
    public int getUnreadCount(long hostUid, long targetId, int conversationType) {
        // No conversation row gives 0; the long is cast to int to fit the declared type.
        return (int) queryLong("SELECT unreadCount FROM conversations" + CONVERSATION, hostUid, targetId, conversationType);
    }

    @Override
    public long getMaxSequenceId(long hostUid, long targetId, int conversationType) {
        // Unlike getMaxVersionId, local rows are counted here.
        return queryLong("SELECT MAX(sequenceId) FROM chat_messages" + CONVERSATION, hostUid, targetId, conversationType);
    }

    /** The first column of the first row; 0 for no row or NULL. */
    private long queryLong(String sql, Object... args) {
        try (Cursor cursor = __db.query(sql, args)) {
            // Try-with-resources closes the cursor whatever the result.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0;
        }
    }

    private long insert(String sql, Object... args) {
        SupportSQLiteStatement statement = __db.compileStatement(sql);
        try {
            // Binds args to the placeholders from 1 on, in order, choosing the bind method by each
            // value's Java type.
            SimpleSQLiteQuery.bind(statement, args);
            // The row id of the inserted row, or -1 if SQLite inserted none.
            return statement.executeInsert();
        } finally {
            closeQuietly(statement);
        }
    }

    private void execute(String sql, Object... args) {
        SupportSQLiteStatement statement = __db.compileStatement(sql);
        try {
            SimpleSQLiteQuery.bind(statement, args);
            statement.executeUpdateDelete();
        } finally {
            closeQuietly(statement);
        }
    }

    private static void closeQuietly(SupportSQLiteStatement statement) {
        try {
            // An exception from close is swallowed so it cannot replace one already thrown in the
            // try.
            statement.close();
        } catch (Exception ignored) {
        }
    }
}
