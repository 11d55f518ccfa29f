/*
 * Implements the chat Room database: it defines schema version 1 with a conversations table and a
 * chat_messages table, checks an existing file against that schema, and lazily creates one shared
 * ImDao_Impl. Room drives the open helper built in createOpenHelper, which creates tables on a new
 * file, verifies them after a migration, and on open stores the database handle and starts the
 * invalidation tracker before user callbacks run. clearAllTables empties both tables inside one
 * transaction.
 */
package com.obronix.common.newimcomponent.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class ImDatabase_Impl extends ImDatabase {
  /**
   * Cached DAO, volatile so a thread that takes the unlocked path in getImDao sees a fully built
   * instance.
   */
  private volatile ImDao daoInstance;

  @Override
  public ImDao getImDao() {
    // Fast path without locking; the second null check inside synchronized stops two threads from
    // each building a DAO, so every caller shares one ImDao_Impl bound to this database.
    if (daoInstance != null) {
      return daoInstance;
    } else {
      synchronized(this) {
        if(daoInstance == null) {
          daoInstance = new ImDao_Impl(this);
        }
        return daoInstance;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Writes to these two tables are what the tracker reports to observers.
    return new InvalidationTracker(this, "conversations", "chat_messages");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) fixes the schema version at 1; RoomOpenHelper calls createAllTables on a fresh
    // file and validateMigration after migrations have run.
    RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // autoId is the AUTOINCREMENT key, hostUid, targetId and conversationType identify the
        // conversation, and only originDataString may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `conversations` (`autoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hostUid` INTEGER NOT NULL, `targetId` INTEGER NOT NULL, `conversationType` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `unreadCount` INTEGER NOT NULL, `versionId` INTEGER NOT NULL, `originDataString` TEXT)");
        // Unique on the three keys, so a host holds at most one conversation row per target and
        // type.
        _db.execSQL("CREATE UNIQUE INDEX `index_conversations_hostUid_targetId_conversationType` ON `conversations` (`hostUid`, `targetId`, `conversationType`)");
        _db.execSQL("CREATE  INDEX `index_conversations_versionId` ON `conversations` (`versionId`)");
        _db.execSQL("CREATE  INDEX `index_conversations_unreadCount` ON `conversations` (`unreadCount`)");
        // Message rows repeat the conversation keys instead of referencing conversations; no
        // foreign key is declared, so removing a conversation row does not cascade to its
        // messages.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_messages` (`autoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hostUid` INTEGER NOT NULL, `messageId` INTEGER NOT NULL, `conversationType` INTEGER NOT NULL, `targetId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `sequenceId` INTEGER NOT NULL, `versionId` INTEGER NOT NULL, `originDataString` TEXT, `isLocal` INTEGER NOT NULL)");
        _db.execSQL("CREATE  INDEX `index_chat_messages_hostUid_targetId_conversationType` ON `chat_messages` (`hostUid`, `targetId`, `conversationType`)");
        // Uniqueness spans the whole table, not one host or conversation: no two rows anywhere may
        // share both messageId and sequenceId.
        _db.execSQL("CREATE UNIQUE INDEX `index_chat_messages_messageId_sequenceId` ON `chat_messages` (`messageId`, `sequenceId`)");
        _db.execSQL("CREATE  INDEX `index_chat_messages_sequenceId` ON `chat_messages` (`sequenceId`)");
        _db.execSQL("CREATE  INDEX `index_chat_messages_versionId` ON `chat_messages` (`versionId`)");
        // Room keeps the schema identity hash in row 42 of its own master table so a later open
        // can tell whether the file matches this schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ffd1eab6bcd8c568f7d272d667569ca8\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two app tables; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `conversations`");
        _db.execSQL("DROP TABLE IF EXISTS `chat_messages`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Registered callbacks get onCreate in list order once the tables exist; the loop is
        // skipped when mCallbacks is null.
        if(ImDatabase_Impl.this.mCallbacks != null) {
          for(int _i = 0, _size = ImDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) ImDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is saved and the invalidation tracker set up before callbacks run, so
        // callbacks that query or observe see a ready database.
        ImDatabase_Impl.this.mDatabase = _db;
        ImDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if(ImDatabase_Impl.this.mCallbacks != null) {
          for(int _i = 0, _size = ImDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) ImDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected column map, where the boolean means NOT NULL and the trailing int is
        // the column's position in the primary key, 1 for autoId and 0 for the others.
        final HashMap<String, TableInfo.Column> _columnsConversations = new HashMap<String, TableInfo.Column>(8);
        _columnsConversations.put("autoId", new TableInfo.Column("autoId", "INTEGER", true, 1));
        _columnsConversations.put("hostUid", new TableInfo.Column("hostUid", "INTEGER", true, 0));
        _columnsConversations.put("targetId", new TableInfo.Column("targetId", "INTEGER", true, 0));
        _columnsConversations.put("conversationType", new TableInfo.Column("conversationType", "INTEGER", true, 0));
        _columnsConversations.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        _columnsConversations.put("unreadCount", new TableInfo.Column("unreadCount", "INTEGER", true, 0));
        _columnsConversations.put("versionId", new TableInfo.Column("versionId", "INTEGER", true, 0));
        _columnsConversations.put("originDataString", new TableInfo.Column("originDataString", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConversations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConversations = new HashSet<TableInfo.Index>(3);
        // Index flags mirror createAllTables, with true marking the unique conversation key index.
        _indicesConversations.add(new TableInfo.Index("index_conversations_hostUid_targetId_conversationType", true, Arrays.asList("hostUid","targetId","conversationType")));
        _indicesConversations.add(new TableInfo.Index("index_conversations_versionId", false, Arrays.asList("versionId")));
        _indicesConversations.add(new TableInfo.Index("index_conversations_unreadCount", false, Arrays.asList("unreadCount")));
        final TableInfo _infoConversations = new TableInfo("conversations", _columnsConversations, _foreignKeysConversations, _indicesConversations);
        // Reads the actual schema from the file; any difference in columns, foreign keys or
        // indices throws with both descriptions, so a migration that leaves out an index also
        // fails.
        final TableInfo _existingConversations = TableInfo.read(_db, "conversations");
        if (!_infoConversations.equals(_existingConversations)) {
          throw new IllegalStateException("Migration didn't properly handle conversations(com.obronix.common.newimcomponent.db.table.ConversationTableEntity).\n"
                  + " Expected:\n" + _infoConversations + "\n"
                  + " Found:\n" + _existingConversations);
        }
        // Same check for chat_messages, which expects ten columns and four indices, one of them
        // unique.
        final HashMap<String, TableInfo.Column> _columnsChatMessages = new HashMap<String, TableInfo.Column>(10);
        _columnsChatMessages.put("autoId", new TableInfo.Column("autoId", "INTEGER", true, 1));
        _columnsChatMessages.put("hostUid", new TableInfo.Column("hostUid", "INTEGER", true, 0));
        _columnsChatMessages.put("messageId", new TableInfo.Column("messageId", "INTEGER", true, 0));
        _columnsChatMessages.put("conversationType", new TableInfo.Column("conversationType", "INTEGER", true, 0));
        _columnsChatMessages.put("targetId", new TableInfo.Column("targetId", "INTEGER", true, 0));
        _columnsChatMessages.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsChatMessages.put("sequenceId", new TableInfo.Column("sequenceId", "INTEGER", true, 0));
        _columnsChatMessages.put("versionId", new TableInfo.Column("versionId", "INTEGER", true, 0));
        _columnsChatMessages.put("originDataString", new TableInfo.Column("originDataString", "TEXT", false, 0));
        _columnsChatMessages.put("isLocal", new TableInfo.Column("isLocal", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatMessages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatMessages = new HashSet<TableInfo.Index>(4);
        _indicesChatMessages.add(new TableInfo.Index("index_chat_messages_hostUid_targetId_conversationType", false, Arrays.asList("hostUid","targetId","conversationType")));
        _indicesChatMessages.add(new TableInfo.Index("index_chat_messages_messageId_sequenceId", true, Arrays.asList("messageId","sequenceId")));
        _indicesChatMessages.add(new TableInfo.Index("index_chat_messages_sequenceId", false, Arrays.asList("sequenceId")));
        _indicesChatMessages.add(new TableInfo.Index("index_chat_messages_versionId", false, Arrays.asList("versionId")));
        final TableInfo _infoChatMessages = new TableInfo("chat_messages", _columnsChatMessages, _foreignKeysChatMessages, _indicesChatMessages);
        final TableInfo _existingChatMessages = TableInfo.read(_db, "chat_messages");
        if (!_infoChatMessages.equals(_existingChatMessages)) {
          throw new IllegalStateException("Migration didn't properly handle chat_messages(com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity).\n"
                  + " Expected:\n" + _infoChatMessages + "\n"
                  + " Found:\n" + _existingChatMessages);
        }
      }
    }, "ffd1eab6bcd8c568f7d272d667569ca8", "7a2b40717f92349f91eea429865c7b27");
    // The Room open helper is installed as the SQLite callback, so the factory's helper forwards
    // create, upgrade and open events to the delegate above; the file name comes from the Room
    // configuration.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfig.name(configuration.name);
    _sqliteConfig.callback(openHelper);
    final SupportSQLiteOpenHelper.Configuration _config = _sqliteConfig.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_config);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Getting the writable database may open the file and run the create or migration checks
    // first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction; endTransaction in finally rolls back unless
      // setTransactionSuccessful was reached, so a failed delete leaves both tables untouched.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `conversations`");
      _db.execSQL("DELETE FROM `chat_messages`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }
}
