package com.obronix.common.newimcomponent.db;

import androidx.room.RoomDatabase;
import androidx.room.g;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class ImDatabase_Impl extends ImDatabase {
  /**
   * Volatile so a thread passing the unlocked check below never sees a half-built ImDao_Impl.
   */
  private volatile ImDao daoInstance;

  @Override
  public ImDao getImDao() {
    // Once set, the DAO is returned without taking the lock.
    if (daoInstance != null) {
      return daoInstance;
    } else {
      synchronized(this) {
        // Checked again under the lock so two threads that both saw null still create only one
        // ImDao_Impl.
        if(daoInstance == null) {
          daoInstance = new ImDao_Impl(this);
        }
        return daoInstance;
      }
    }
  }

  @Override
  protected androidx.room.d_2 c() {
    // Lists the same two tables that the schema below creates and checks; keep them in step when a
    // table is added.
    return new androidx.room.d_2(this, "conversations", "chat_messages");
  }

  @Override
  protected b.g.a.c_2 a(androidx.room.a_2 configuration) {
    g openHelper = new g(configuration, new g.a_2(1) {
      @Override
      public void a(b.g.a.b_2 _db) {
        // originDataString is the only nullable column; every other column must be given a value
        // on insert.
        _db.a("CREATE TABLE IF NOT EXISTS `conversations` (`autoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hostUid` INTEGER NOT NULL, `targetId` INTEGER NOT NULL, `conversationType` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `unreadCount` INTEGER NOT NULL, `versionId` INTEGER NOT NULL, `originDataString` TEXT)");
        // Unique, so there is at most one conversation row per (hostUid, targetId,
        // conversationType).
        _db.a("CREATE UNIQUE INDEX `index_conversations_hostUid_targetId_conversationType` ON `conversations` (`hostUid`, `targetId`, `conversationType`)");
        _db.a("CREATE  INDEX `index_conversations_versionId` ON `conversations` (`versionId`)");
        _db.a("CREATE  INDEX `index_conversations_unreadCount` ON `conversations` (`unreadCount`)");
        _db.a("CREATE TABLE IF NOT EXISTS `chat_messages` (`autoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hostUid` INTEGER NOT NULL, `messageId` INTEGER NOT NULL, `conversationType` INTEGER NOT NULL, `targetId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `sequenceId` INTEGER NOT NULL, `versionId` INTEGER NOT NULL, `originDataString` TEXT, `isLocal` INTEGER NOT NULL)");
        // Not unique: a conversation key may have any number of message rows.
        _db.a("CREATE  INDEX `index_chat_messages_hostUid_targetId_conversationType` ON `chat_messages` (`hostUid`, `targetId`, `conversationType`)");
        // Unique across the whole table rather than per conversation, so the same (messageId,
        // sequenceId) pair cannot be stored twice, even under a different hostUid.
        _db.a("CREATE UNIQUE INDEX `index_chat_messages_messageId_sequenceId` ON `chat_messages` (`messageId`, `sequenceId`)");
        _db.a("CREATE  INDEX `index_chat_messages_sequenceId` ON `chat_messages` (`sequenceId`)");
        _db.a("CREATE  INDEX `index_chat_messages_versionId` ON `chat_messages` (`versionId`)");
        _db.a("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This literal is the same as the first string handed to the open helper with this
        // callback below; keep the two identical.
        _db.a("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ffd1eab6bcd8c568f7d272d667569ca8\")");
      }

      @Override
      public void b(b.g.a.b_2 _db) {
        // Drops only the two data tables; room_master_table is left in place.
        _db.a("DROP TABLE IF EXISTS `conversations`");
        _db.a("DROP TABLE IF EXISTS `chat_messages`");
      }

      @Override
      protected void c(b.g.a.b_2 _db) {
        // The list may be null, in which case nothing is called; its size is read once, before the
        // loop.
        if(ImDatabase_Impl.this.g != null) {
          for(int _i = 0, _size = ImDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ((RoomDatabase.b_2) ImDatabase_Impl.this.g.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(b.g.a.b_2 _db) {
        // The field is set before the call and the loop below, so both run with it already in
        // place.
        ImDatabase_Impl.this.a = _db;
        ImDatabase_Impl.this.a(_db);
        if(ImDatabase_Impl.this.g != null) {
          for(int _i = 0, _size = ImDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ((RoomDatabase.b_2) ImDatabase_Impl.this.g.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void e(b.g.a.b_2 _db) {
        // Rebuilds the expected schema and compares it with the live one. Any difference in
        // columns, types, nullability, keys or indices throws, and the database is not used.
        final HashMap<String, androidx.room.k.a_2.a_3> _columnsConversations = new HashMap<String, androidx.room.k.a_2.a_3>(8);
        // The third argument matches NOT NULL in the CREATE statement; the last is 1 only for
        // autoId, the primary key.
        _columnsConversations.put("autoId", new androidx.room.k.a_2.a_3("autoId", "INTEGER", true, 1));
        _columnsConversations.put("hostUid", new androidx.room.k.a_2.a_3("hostUid", "INTEGER", true, 0));
        _columnsConversations.put("targetId", new androidx.room.k.a_2.a_3("targetId", "INTEGER", true, 0));
        _columnsConversations.put("conversationType", new androidx.room.k.a_2.a_3("conversationType", "INTEGER", true, 0));
        _columnsConversations.put("updateTime", new androidx.room.k.a_2.a_3("updateTime", "INTEGER", true, 0));
        _columnsConversations.put("unreadCount", new androidx.room.k.a_2.a_3("unreadCount", "INTEGER", true, 0));
        _columnsConversations.put("versionId", new androidx.room.k.a_2.a_3("versionId", "INTEGER", true, 0));
        _columnsConversations.put("originDataString", new androidx.room.k.a_2.a_3("originDataString", "TEXT", false, 0));
        // Neither table declares foreign keys, so the expected sets are empty, and any foreign key
        // present on disk fails the check.
        final HashSet<androidx.room.k.a_2.b_2> _foreignKeysConversations = new HashSet<androidx.room.k.a_2.b_2>(0);
        // Index names, columns, order and uniqueness must match the CREATE INDEX statements
        // exactly.
        final HashSet<androidx.room.k.a_2.d_2> _indicesConversations = new HashSet<androidx.room.k.a_2.d_2>(3);
        _indicesConversations.add(new androidx.room.k.a_2.d_2("index_conversations_hostUid_targetId_conversationType", true, Arrays.asList("hostUid","targetId","conversationType")));
        _indicesConversations.add(new androidx.room.k.a_2.d_2("index_conversations_versionId", false, Arrays.asList("versionId")));
        _indicesConversations.add(new androidx.room.k.a_2.d_2("index_conversations_unreadCount", false, Arrays.asList("unreadCount")));
        final androidx.room.k.a_2 _infoConversations = new androidx.room.k.a_2("conversations", _columnsConversations, _foreignKeysConversations, _indicesConversations);
        final androidx.room.k.a_2 _existingConversations = androidx.room.k.a_2.a(_db, "conversations");
        if (!_infoConversations.equals(_existingConversations)) {
          throw new IllegalStateException("Migration didn't properly handle conversations(com.obronix.common.newimcomponent.db.table.ConversationTableEntity).\n"
                  + " Expected:\n" + _infoConversations + "\n"
                  + " Found:\n" + _existingConversations);
        }
        final HashMap<String, androidx.room.k.a_2.a_3> _columnsChatMessages = new HashMap<String, androidx.room.k.a_2.a_3>(10);
        _columnsChatMessages.put("autoId", new androidx.room.k.a_2.a_3("autoId", "INTEGER", true, 1));
        _columnsChatMessages.put("hostUid", new androidx.room.k.a_2.a_3("hostUid", "INTEGER", true, 0));
        _columnsChatMessages.put("messageId", new androidx.room.k.a_2.a_3("messageId", "INTEGER", true, 0));
        _columnsChatMessages.put("conversationType", new androidx.room.k.a_2.a_3("conversationType", "INTEGER", true, 0));
        _columnsChatMessages.put("targetId", new androidx.room.k.a_2.a_3("targetId", "INTEGER", true, 0));
        _columnsChatMessages.put("createTime", new androidx.room.k.a_2.a_3("createTime", "INTEGER", true, 0));
        _columnsChatMessages.put("sequenceId", new androidx.room.k.a_2.a_3("sequenceId", "INTEGER", true, 0));
        _columnsChatMessages.put("versionId", new androidx.room.k.a_2.a_3("versionId", "INTEGER", true, 0));
        _columnsChatMessages.put("originDataString", new androidx.room.k.a_2.a_3("originDataString", "TEXT", false, 0));
        _columnsChatMessages.put("isLocal", new androidx.room.k.a_2.a_3("isLocal", "INTEGER", true, 0));
        final HashSet<androidx.room.k.a_2.b_2> _foreignKeysChatMessages = new HashSet<androidx.room.k.a_2.b_2>(0);
        final HashSet<androidx.room.k.a_2.d_2> _indicesChatMessages = new HashSet<androidx.room.k.a_2.d_2>(4);
        _indicesChatMessages.add(new androidx.room.k.a_2.d_2("index_chat_messages_hostUid_targetId_conversationType", false, Arrays.asList("hostUid","targetId","conversationType")));
        _indicesChatMessages.add(new androidx.room.k.a_2.d_2("index_chat_messages_messageId_sequenceId", true, Arrays.asList("messageId","sequenceId")));
        _indicesChatMessages.add(new androidx.room.k.a_2.d_2("index_chat_messages_sequenceId", false, Arrays.asList("sequenceId")));
        _indicesChatMessages.add(new androidx.room.k.a_2.d_2("index_chat_messages_versionId", false, Arrays.asList("versionId")));
        final androidx.room.k.a_2 _infoChatMessages = new androidx.room.k.a_2("chat_messages", _columnsChatMessages, _foreignKeysChatMessages, _indicesChatMessages);
        final androidx.room.k.a_2 _existingChatMessages = androidx.room.k.a_2.a(_db, "chat_messages");
        if (!_infoChatMessages.equals(_existingChatMessages)) {
          throw new IllegalStateException("Migration didn't properly handle chat_messages(com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity).\n"
                  + " Expected:\n" + _infoChatMessages + "\n"
                  + " Found:\n" + _existingChatMessages);
        }
      }
    }, "ffd1eab6bcd8c568f7d272d667569ca8", "7a2b40717f92349f91eea429865c7b27");
    // The open helper above is attached before the config is built, so the returned helper runs
    // its callbacks.
    final b.g.a.c_2.b_2.a_2 _sqliteConfig = b.g.a.c_2.b_2.a(configuration.b);
    _sqliteConfig.a(configuration.c);
    _sqliteConfig.a(openHelper);
    final b.g.a.c_2.b_2 _config = _sqliteConfig.a();
    final b.g.a.c_2 _helper = configuration.a.a(_config);
    return _helper;
  }
}
