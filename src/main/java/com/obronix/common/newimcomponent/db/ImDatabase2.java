package com.obronix.common.newimcomponent.db;

import android.database.Cursor;

import androidx.room.Room;

import com.google.gson.JsonParser;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.newimcomponent.ImAppContext;
import com.obronix.common.newimcomponent.NvwaImSdk;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.parser.MessageEntityUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The IM databases, one per user (file nvwa_im_<uid>.db), opened on first use and closed at
 * logout. A message is stored as its row: its keys and its whole JSON. The Observables do their
 * work on the io scheduler; the plain methods work on the caller's thread.
 */
public class ImDatabase2 {

    /** Rows in one page of a conversation's messages. */
    public static final int PAGE_SIZE = 20;

    private static final ImDatabase2 INSTANCE = new ImDatabase2();

    private final Map<Long, ImDatabase> databases = new HashMap<>();

    private ImDatabase2() {
    }

    public static ImDatabase2 getInstance() {
        return INSTANCE;
    }

    private synchronized ImDatabase database(long uid) {
        ImDatabase database = databases.get(uid);
        if (database == null) {
            database = Room.databaseBuilder(ImAppContext.getAppContext(), ImDatabase.class, "nvwa_im_" + uid + ".db")
                    .allowMainThreadQueries()
                    .build();
            databases.put(uid, database);
        }
        return database;
    }

    public synchronized void closeDatabase(long uid) {
        ImDatabase database = databases.remove(uid);
        if (database != null) {
            database.close();
        }
    }

    /** The DAO of the logged-in user's database. */
    public ImDao getDao() {
        return database(NvwaImSdk.getInstance().getUserId()).getImDao();
    }

    /** The oldest version the server gave in the conversation (0: none). */
    public Observable<Long> queryLastSequenceId(long uid, long targetId, int conversationType) {
        return background(() -> {
            try (Cursor cursor = database(uid).query("SELECT MIN(versionId) FROM chat_messages WHERE hostUid = ?"
                    + " AND targetId = ? AND conversationType = ? AND isLocal = 0", new Object[]{uid, targetId, conversationType})) {
                return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0L;
            }
        });
    }

    /** The newest version the server gave in the conversation (0: none). */
    public Observable<Long> queryServerSequenceId(long uid, long targetId, int conversationType) {
        return background(() -> database(uid).getImDao().getMaxVersionId(uid, targetId, conversationType));
    }

    /** The page of messages below the version cursor (0: the newest page), oldest first. */
    public <T extends NWChatMessageEntity<?>> Observable<List<T>> queryMessages(Class<T> cls, long uid, long targetId,
                                                                              int conversationType, long cursor) {
        return background(() -> MessageEntityUtils.chatMessagesFromTable(
                database(uid).getImDao().queryMessages(uid, targetId, conversationType, cursor, PAGE_SIZE), cls));
    }

    public Observable<Boolean> saveChatTables(List<ChatMsgTableEntity> tables) {
        return background(() -> {
            getDao().insertChatMessages(tables);
            return true;
        });
    }

    public Observable<Boolean> saveMessage(NWChatMessageEntity<?> message) {
        return background(() -> {
            updateMessage(message);
            return true;
        });
    }

    /** Stores the message in place of the conversation's row with its sequence id. */
    public void updateMessage(NWChatMessageEntity<?> message) {
        getDao().saveChatMessage(ChatMsgTableEntity.fromJson(NwGson.get().toJsonTree(message)));
    }

    public void saveMessageFromJson(JSONObject message) {
        getDao().saveChatMessage(ChatMsgTableEntity.fromJson(JsonParser.parseString(message.toString())));
    }

    private static <T> Observable<T> background(Callable<T> work) {
        return Observable.fromCallable(work).subscribeOn(Schedulers.io());
    }
}
