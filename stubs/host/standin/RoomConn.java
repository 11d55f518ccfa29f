// Stand-in for the room part of the long-connection server. It keeps the rooms (creator, title,
// the users in each, administrators, users forbidden to talk or kicked out, recent chat lines,
// heartbeats) and answers the room messages on ConnServer: enter "c.jr", leave "c.lr", heartbeat
// "nvwa.live.c.hb", room info "c.flri", forbid talk "c.cf", kick out "c.kick", administrators
// "c.ram" and public chat "c.ch". It pushes the matching notices: "c.sm.jr" and the chat history
// "cr.pubs" on entering, "cr.pub" for a chat line, "cr.n.<op>" to the room and "cr.c.<op>" to the
// user concerned (with "c.cf"/"c.kick" lines for the public chat). RoomBackend answers the
// administrator and forbidden-user lists from the same rooms. The room id is a message's "liveid".
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class RoomConn {

    /** Reply codes ("b"."err") of a refusal. */
    public static final int NOT_IN_ROOM = 1, NO_PERMISSION = 2, KICKED_OUT = 3, FORBIDDEN = 4, NO_ROOM = 5,
            BAD_REQUEST = 6;
    static final int HISTORY_SIZE = 20;

    /** One room as the server holds it. */
    public static class Room {
        public final String id;
        public final long creator;
        public volatile String title = "";
        public final Set<Long> members = ConcurrentHashMap.newKeySet();
        public final Set<Long> administrators = ConcurrentHashMap.newKeySet();
        /** Who may not talk, until when (ms since the epoch). */
        public final Map<Long, Long> forbidden = new ConcurrentHashMap<>();
        public final Set<Long> kickedOut = ConcurrentHashMap.newKeySet();
        /** Heartbeats received per user. */
        public final Map<Long, Integer> beats = new ConcurrentHashMap<>();
        final List<JSONObject> lines = Collections.synchronizedList(new ArrayList<>());

        Room(String id, long creator) {
            this.id = id;
            this.creator = creator;
        }

        boolean mayManage(long uid) {
            return uid == creator || administrators.contains(uid);
        }

        /** The users who may not talk now. */
        public Set<Long> forbiddenNow() {
            Set<Long> now = new TreeSet<>();
            forbidden.forEach((uid, until) -> {
                if (until > System.currentTimeMillis()) {
                    now.add(uid);
                }
            });
            return now;
        }
    }

    public static final Map<String, Room> rooms = new ConcurrentHashMap<>();
    /** The room heartbeat's interval (seconds) that the enter reply gives. */
    public static volatile int heartbeat = 10;
    private static final Map<String, ConnServer.Handler> handlers = new ConcurrentHashMap<>();
    private static volatile ConnServer server;

    public static void install(ConnServer conn, BackendServer backend) {
        rooms.clear();
        heartbeat = 10;
        server = conn;
        handlers.put("c.jr", RoomConn::enter);
        handlers.put("c.lr", RoomConn::leave);
        handlers.put("nvwa.live.c.hb", RoomConn::beat);
        handlers.put("c.flri", RoomConn::info);
        handlers.put("c.cf", (uid, message) -> manage(uid, message, "cf"));
        handlers.put("c.kick", (uid, message) -> manage(uid, message, "kick"));
        handlers.put("c.ram", (uid, message) -> manage(uid, message, "ram"));
        handlers.put("c.ch", RoomConn::chat);
        handlers.forEach(conn::on);
        RoomBackend.install(backend);
    }

    /** Opens a room with its creator and title (a room is also opened by its first enter). */
    public static Room open(String id, long creator, String title) {
        Room room = rooms.computeIfAbsent(id, key -> new Room(key, creator));
        room.title = title;
        return room;
    }

    /** Runs a room message as the user would send it (one with no app here); returns the reply. */
    public static JSONObject send(long uid, JSONObject message) throws Exception {
        return handlers.get(message.getJSONObject("b").getString("ev")).handle(uid, message);
    }

    private static JSONObject enter(long uid, JSONObject message) throws Exception {
        JSONObject body = message.optJSONObject("bd");
        String id = message.optString("liveid");
        Room room = rooms.computeIfAbsent(id, key -> new Room(key, body.optLong("creator_id")));
        if (room.kickedOut.contains(uid)) {
            return ConnServer.reply(KICKED_OUT, "kicked out of room " + id, null);
        }
        room.members.add(uid);
        if (body.optInt("first") != 2) {
            server.pushToTopic(id, ConnServer.message("c.sm.jr", id, "c.sm.jr", line(uid, "", uid + " came in")));
            synchronized (room.lines) {
                if (!room.lines.isEmpty()) {
                    JSONObject history = new JSONObject().put("msgs", new JSONArray(room.lines));
                    server.push(uid, ConnServer.message("cr.pubs", id, "cr.pubs", history));
                }
            }
        }
        int interval = body.optBoolean("need_heartbeat", true) ? heartbeat : 0;
        return ConnServer.reply(0, "", new JSONObject().put("room_id", id)
                .put("room_config", new JSONObject().put("heartbeat", interval)));
    }

    private static JSONObject leave(long uid, JSONObject message) throws Exception {
        Room room = rooms.get(message.optString("liveid"));
        if (room != null) {
            room.members.remove(uid);
        }
        return null;
    }

    private static JSONObject beat(long uid, JSONObject message) throws Exception {
        Room room = rooms.get(message.optString("liveid"));
        if (room == null || !room.members.contains(uid)) {
            return ConnServer.reply(NOT_IN_ROOM, "not in room " + message.optString("liveid"), null);
        }
        room.beats.merge(uid, 1, Integer::sum);
        return null;
    }

    private static JSONObject info(long uid, JSONObject message) throws Exception {
        Room room = rooms.get(message.optString("liveid"));
        if (room == null) {
            return ConnServer.reply(NO_ROOM, "no room " + message.optString("liveid"), null);
        }
        return ConnServer.reply(0, "", new JSONObject()
                .put("live_info", new JSONObject().put("live_id", room.id).put("uid", room.creator).put("title", room.title))
                .put("room_info", new JSONObject().put("room_id", room.id).put("create_uid", room.creator).put("title", room.title))
                .put("anchor_info", new JSONObject().put("uid", room.creator)));
    }

    /** Forbid talk ("cf"), kick out ("kick") or set an administrator ("ram"): op_type 1, undone with 2. */
    private static JSONObject manage(long uid, JSONObject message, String op) throws Exception {
        JSONObject body = message.optJSONObject("bd");
        Room room = rooms.get(message.optString("liveid"));
        if (room == null) {
            return ConnServer.reply(NO_ROOM, "no room " + message.optString("liveid"), null);
        }
        long target = body.optLong("uid");
        int type = body.optInt("op_type");
        boolean allowed = op.equals("ram") ? uid == room.creator : room.mayManage(uid);
        if (!allowed || target == room.creator) {
            return ConnServer.reply(NO_PERMISSION, uid + " may not do that to " + target, null);
        }
        if (type != 1 && type != 2) {
            return ConnServer.reply(BAD_REQUEST, "op_type " + type, null);
        }
        long time = body.optLong("time");
        String content;
        if (op.equals("cf")) {
            room.forbidden.remove(target);
            if (type == 1) {
                room.forbidden.put(target, time > 0 ? System.currentTimeMillis() + time * 1000 : Long.MAX_VALUE);
            }
            content = target + (type == 1 ? " may not talk" : " may talk again");
        } else if (op.equals("kick")) {
            if (type == 1) {
                room.kickedOut.add(target);
                room.members.remove(target);
            } else {
                room.kickedOut.remove(target);
            }
            content = target + (type == 1 ? " was kicked out" : " may come back");
        } else {
            if (type == 1) {
                room.administrators.add(target);
            } else {
                room.administrators.remove(target);
            }
            content = target + (type == 1 ? " is an administrator now" : " is no administrator now");
        }
        JSONObject notice = new JSONObject().put("op_uid", uid).put("op_type", type).put("uid", target)
                .put("room_id", room.id).put("time", time).put("content", content)
                .put("message", new JSONObject().put("context", content));
        JSONObject toRoom = ConnServer.message("cr.n." + op, room.id, "cr.n." + op, notice);
        if (!op.equals("ram")) {
            toRoom.getJSONArray("ms").put(new JSONObject().put("tp", "c." + op).put("bd", notice));
        }
        server.pushToTopic(room.id, toRoom);
        server.push(target, ConnServer.message("cr.c." + op, room.id, "cr.c." + op, notice));
        return ConnServer.reply(0, "", new JSONObject(notice.toString()).put("extra", body.opt("extra")));
    }

    private static JSONObject chat(long uid, JSONObject message) throws Exception {
        String id = message.optString("liveid");
        Room room = rooms.get(id);
        if (room == null || !room.members.contains(uid)) {
            return ConnServer.reply(room != null && room.kickedOut.contains(uid) ? KICKED_OUT : NOT_IN_ROOM,
                    "not in room " + id, null);
        }
        if (room.forbiddenNow().contains(uid)) {
            return ConnServer.reply(FORBIDDEN, uid + " may not talk in room " + id, null);
        }
        JSONObject body = message.optJSONObject("bd");
        JSONObject line = line(uid, body.optString("nick"), body.optString("content"));
        synchronized (room.lines) {
            room.lines.add(line);
            if (room.lines.size() > HISTORY_SIZE) {
                room.lines.remove(0);
            }
        }
        server.pushToTopic(id, ConnServer.message("cr.pub", id, "cr.pub", line));
        return ConnServer.reply(0, "", line);
    }

    private static JSONObject line(long uid, String nick, String content) throws Exception {
        return new JSONObject().put("uid", uid).put("nick", nick).put("content", content);
    }
}
