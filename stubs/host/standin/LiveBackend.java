// Stand-in for the live and link-mic part of the app's backend. It keeps the lives (prepared,
// started, stopped) with their push and pull addresses, and per live the link-mic seats,
// the applications and the invitations; it answers the MEDIA_LIVE_*, MEDIA_LOGIC_PUBLISH_ADDR_*
// and MEDIA_LINK_MIC_* keys from that state, the caller being the request's uid, and tells the
// users concerned over the long-connection stand-in (see LiveConn). A started live's room (RoomConn)
// has the live's id. act() plays another user's app for the start ("live <KEY, room message type,
// move or show> {"as": uid, ...}") and the tests.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LiveBackend {

    public static final int NO_LIVE = 1404, NOT_ANCHOR = 1403, NOT_ON = 1409, SEAT_TAKEN = 1410,
            NO_SEAT = 1411, NOTHING_PENDING = 1412, LOGIN_FIRST = 1401;

    /** One live: its anchor and addresses, and its link-mic seats (slot -> uid, 0 the anchor). */
    public static class Live {
        public final String id;
        public final long creator;
        public final String type;
        public final String shareAddr;
        public String publishAddr;
        /** 0 prepared, 1 started, 2 stopped. */
        public int status;
        public int slotNum;
        public String title;
        /** Bumped by each address move: the pull addresses carry it. */
        public int addrVersion;
        /** The address given by MEDIA_LOGIC_PUBLISH_ADDR_GET and its key, until it is reported. */
        public String pendingAddr, pendingKey;
        public final Map<Integer, Long> seats = new TreeMap<>();
        public final Map<Long, Integer> applications = new LinkedHashMap<>();
        public final Map<Long, Integer> invitations = new HashMap<>();
        /** Heartbeats received per slot. */
        public final Map<Integer, Integer> heartbeats = new ConcurrentHashMap<>();

        Live(String id, long creator, String type, String shareAddrPre) {
            this.id = id;
            this.creator = creator;
            this.type = type;
            this.publishAddr = "rtmp://push.live.test/live/" + id;
            this.shareAddr = (shareAddrPre == null ? "https://share.live.test/" : shareAddrPre) + id;
        }

        public String pushAddr(int slot) {
            return slot == 0 ? publishAddr : "rtmp://push.live.test/live/" + id + "-" + slot + "?uid=" + seats.get(slot);
        }

        public String pullAddr(int slot) {
            return "rtmp://pull.live.test/live/" + id + (slot == 0 ? "" : "-" + slot) + "?v=" + addrVersion;
        }

        public Integer slotOf(long uid) {
            for (Map.Entry<Integer, Long> seat : seats.entrySet()) {
                if (seat.getValue() == uid) return seat.getKey();
            }
            return null;
        }

        public JSONObject streamInfo(int slot) throws JSONException {
            return new JSONObject().put("status", 1).put("uid", seats.get(slot)).put("slot_id", slot)
                    .put("stream_addr", pullAddr(slot)).put("stream_link_addr", "rtmp://link.live.test/live/" + id + "-" + slot)
                    .put("is_anchor", slot == 0 ? 1 : 0);
        }

        public JSONArray streamInfos() throws JSONException {
            JSONArray infos = new JSONArray();
            for (int slot : seats.keySet()) infos.put(streamInfo(slot));
            return infos;
        }
    }

    interface Action {
        JSONObject run(BackendServer.Request r, long uid) throws Exception;
    }

    /** A refusal in the backend's envelope. */
    static class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static volatile LiveBackend current;

    public final Map<String, Live> lives = new ConcurrentHashMap<>();
    private final Map<String, Action> actions = new HashMap<>();
    private final AtomicInteger next = new AtomicInteger(1);
    /** Set by LiveConn.install. */
    volatile ConnServer conn;

    public static void install(BackendServer server) {
        LiveBackend b = new LiveBackend();
        current = b;
        b.open(server, "MEDIA_LIVE_PREPARE_V2", (r, uid) -> {
            int n = b.next.getAndIncrement();
            Live live = new Live(String.valueOf(100000 + n), Long.parseLong(r.param("creator_id")), r.param("live_type"), r.param("share_addr_pre"));
            b.lives.put(live.id, live);
            return new JSONObject().put("live_id", live.id).put("publish_addr", live.publishAddr).put("share_addr", live.shareAddr);
        });
        b.open(server, "MEDIA_LIVE_START_V2", (r, uid) -> {
            Live live = b.anchorOf(r, uid);
            if (live.status != 0) throw new Refused(NOT_ON, "live " + live.id + " was started already");
            live.status = 1;
            live.title = r.param("title");
            live.slotNum = r.param("slot_num") == null ? 0 : Integer.parseInt(r.param("slot_num"));
            live.seats.put(0, uid);
            RoomConn.open(live.id, uid, live.title == null ? "" : live.title);
            return new JSONObject().put("room_id", live.id);
        });
        b.open(server, "MEDIA_LIVE_STOP_V2", (r, uid) -> {
            Live live = b.anchorOf(r, uid);
            live.status = 2;
            live.seats.clear();
            live.applications.clear();
            live.invitations.clear();
            b.toAudience(live, "live.c.status", new JSONObject().put("status", 2));
            return new JSONObject().put("live_id", live.id);
        });
        b.open(server, "MEDIA_LIVE_INFO_GET", (r, uid) -> {
            Live live = b.live(r);
            return new JSONObject().put("live_id", live.id).put("uid", live.creator).put("live_type", live.type)
                    .put("status", live.status).put("title", live.title).put("share_addr", live.shareAddr)
                    .put("stream_addr", live.pullAddr(0)).put("stream_infos", live.streamInfos());
        });
        b.open(server, "MEDIA_LOGIC_PUBLISH_ADDR_GET", (r, uid) -> {
            Live live = b.onAir(b.anchorOf(r, uid));
            live.pendingAddr = "rtmp://push2.live.test/live/" + live.id + "?v=" + live.addrVersion;
            live.pendingKey = "key-" + live.id + "-" + live.addrVersion;
            return new JSONObject().put("publish_addr", live.pendingAddr).put("addr_key", live.pendingKey);
        });
        b.open(server, "MEDIA_LOGIC_PUBLISH_ADDR_REPORT", (r, uid) -> {
            Live live = b.anchorOf(r, uid);
            if (live.pendingKey == null || !live.pendingKey.equals(r.param("addr_key"))
                    || !live.pendingAddr.equals(r.param("publish_addr"))) {
                throw new Refused(NOTHING_PENDING, "no such address to report");
            }
            live.publishAddr = live.pendingAddr;
            live.pendingAddr = live.pendingKey = null;
            return new JSONObject().put("live_id", live.id).put("publish_addr", live.publishAddr);
        });
        b.linkMic(server);
    }

    private void linkMic(BackendServer server) {
        open(server, "MEDIA_LINK_MIC_APPLY", (r, uid) -> {
            Live live = onAir(live(r));
            int slot = freeSeat(live, r);
            live.applications.put(uid, slot);
            toUser(live, live.creator, "live.c.lkapply", new JSONObject().put("live_id", live.id).put("slot_id", slot).put("link_uid", uid));
            return new JSONObject().put("live_id", live.id).put("slot_id", slot);
        });
        open(server, "MEDIA_LINK_MIC_APPLY_QUERY", (r, uid) -> {
            Live live = anchorOf(r, uid);
            String slots = r.param("slot_ids") == null ? "" : "," + r.param("slot_ids") + ",";
            int from = r.param("page_token") == null || r.param("page_token").isEmpty() ? 0 : Integer.parseInt(r.param("page_token"));
            int size = r.param("page_size") == null || r.param("page_size").equals("0") ? 20 : Integer.parseInt(r.param("page_size"));
            JSONArray list = new JSONArray();
            int index = 0;
            for (Map.Entry<Long, Integer> a : live.applications.entrySet()) {
                if (slots.length() > 2 && !slots.contains("," + a.getValue() + ",")) continue;
                if (index++ >= from && list.length() < size) {
                    list.put(new JSONObject().put("uid", a.getKey()).put("slot_id", a.getValue()));
                }
            }
            return new JSONObject().put("apply_list", list).put("page_token", index > from + size ? String.valueOf(from + size) : "");
        });
        open(server, "MEDIA_LINK_MIC_APPLY_ALLOW", (r, uid) -> {
            Live live = onAir(anchorOf(r, uid));
            long user = Long.parseLong(r.param("link_uid"));
            Integer slot = live.applications.remove(user);
            if (slot == null) throw new Refused(NOTHING_PENDING, user + " has not applied");
            seat(live, user, slot);
            toUser(live, user, "live.c.lk_apply_rst", new JSONObject().put("e_tp", 1).put("live_id", live.id).put("slot_id", slot)
                    .put("publish_addr", live.pushAddr(slot)).put("stream_infos", live.streamInfos()));
            return new JSONObject().put("live_id", live.id).put("slot_id", slot).put("link_uid", user);
        });
        open(server, "MEDIA_LINK_MIC_APPLY_REFUSED", (r, uid) -> {
            Live live = anchorOf(r, uid);
            long user = Long.parseLong(r.param("link_uid"));
            Integer slot = live.applications.remove(user);
            if (slot == null) throw new Refused(NOTHING_PENDING, user + " has not applied");
            toUser(live, user, "live.c.lk_apply_rst", new JSONObject().put("e_tp", 2).put("live_id", live.id).put("slot_id", slot));
            return new JSONObject().put("live_id", live.id).put("slot_id", slot).put("link_uid", user);
        });
        open(server, "MEDIA_LINK_MIC_INVITE", (r, uid) -> {
            Live live = onAir(anchorOf(r, uid));
            int slot = freeSeat(live, r);
            long user = Long.parseLong(r.param("invitee_uid"));
            live.invitations.put(user, slot);
            toUser(live, user, "live.c.lk_inv", new JSONObject().put("live_id", live.id).put("slot_id", slot)
                    .put("inviter_id", uid).put("source", r.param("source")));
            return new JSONObject().put("live_id", live.id).put("slot_id", slot).put("invitee_uid", user);
        });
        open(server, "MEDIA_LINK_MIC_INVITE_ACCEPT", (r, uid) -> {
            Live live = onAir(live(r));
            Integer slot = live.invitations.remove(uid);
            if (slot == null) throw new Refused(NOTHING_PENDING, uid + " is not invited");
            seat(live, uid, slot);
            toUser(live, live.creator, "live.c.lk_inv_rst", new JSONObject().put("e_tp", 1).put("live_id", live.id)
                    .put("slot_id", slot).put("invitee_uid", uid));
            return new JSONObject().put("live_id", live.id).put("slot_id", slot).put("inviter_id", live.creator)
                    .put("room_id", live.id).put("publish_addr", live.pushAddr(slot)).put("stream_infos", live.streamInfos());
        });
        open(server, "MEDIA_LINK_MIC_INVITE_REFUSED", (r, uid) -> {
            Live live = live(r);
            Integer slot = live.invitations.remove(uid);
            if (slot == null) throw new Refused(NOTHING_PENDING, uid + " is not invited");
            toUser(live, live.creator, "live.c.lk_inv_rst", new JSONObject().put("e_tp", 2).put("live_id", live.id)
                    .put("slot_id", slot).put("invitee_uid", uid));
            return new JSONObject().put("live_id", live.id).put("slot_id", slot);
        });
        open(server, "MEDIA_LINK_MIC_START_IMMEDIATE", (r, uid) -> {
            Live live = onAir(live(r));
            int slot = freeSeat(live, r);
            seat(live, uid, slot);
            return new JSONObject().put("live_id", live.id).put("slot_id", slot).put("publish_addr", live.pushAddr(slot))
                    .put("stream_infos", live.streamInfos()).put("inviter_uid", live.creator);
        });
        open(server, "MEDIA_LINK_MIC_STOP", (r, uid) -> {
            Live live = live(r);
            Integer slot = live.slotOf(uid);
            if (slot == null || slot == 0) throw new Refused(NO_SEAT, uid + " is on no seat");
            unseat(live, slot);
            return new JSONObject().put("live_id", live.id).put("slot_id", slot);
        });
        open(server, "MEDIA_LINK_MIC_KICK", (r, uid) -> {
            Live live = anchorOf(r, uid);
            int slot = Integer.parseInt(r.param("slot_id"));
            long user = Long.parseLong(r.param("link_uid"));
            if (slot == 0 || !Long.valueOf(user).equals(live.seats.get(slot))) throw new Refused(NO_SEAT, user + " is not on seat " + slot);
            unseat(live, slot);
            toUser(live, user, "live.c.lk_kick", new JSONObject().put("live_id", live.id).put("slot_id", slot).put("op_uid", uid));
            return new JSONObject().put("live_id", live.id).put("slot_id", slot).put("link_uid", user);
        });
        open(server, "MEDIA_LINK_MIC_INFO_GET", (r, uid) -> {
            Live live = live(r);
            JSONArray infos = new JSONArray();
            for (int slot : live.seats.keySet()) {
                if (slot != 0 || "1".equals(r.param("with_anchor"))) infos.put(live.streamInfo(slot));
            }
            return new JSONObject().put("live_id", live.id).put("link_mic_infos", infos);
        });
    }

    private void open(BackendServer server, String key, Action action) {
        actions.put(key, action);
        server.on(key, r -> {
            String uid = r.query.get("uid");
            if (uid == null || uid.isEmpty() || uid.equals("0")) return BackendServer.failure(LOGIN_FIRST, "login first");
            try {
                synchronized (this) {
                    return BackendServer.ok(action.run(r, Long.parseLong(uid)));
                }
            } catch (Refused e) {
                return BackendServer.failure(e.code, e.getMessage());
            }
        });
    }

    Live live(BackendServer.Request r) throws Refused {
        Live live = r.param("live_id") == null ? null : lives.get(r.param("live_id"));
        if (live == null) throw new Refused(NO_LIVE, "no such live " + r.param("live_id"));
        return live;
    }

    Live anchorOf(BackendServer.Request r, long uid) throws Refused {
        Live live = live(r);
        if (live.creator != uid) throw new Refused(NOT_ANCHOR, uid + " is not the anchor of " + live.id);
        return live;
    }

    static Live onAir(Live live) throws Refused {
        if (live.status != 1) throw new Refused(NOT_ON, "live " + live.id + " is not on");
        return live;
    }

    /** The request's seat: one of the live's link seats (1 .. slot_num - 1), free. */
    static int freeSeat(Live live, BackendServer.Request r) throws Refused {
        int slot = Integer.parseInt(r.param("slot_id"));
        if (slot <= 0 || slot >= live.slotNum) throw new Refused(NO_SEAT, "no seat " + slot + " in live " + live.id);
        if (live.seats.containsKey(slot)) throw new Refused(SEAT_TAKEN, "seat " + slot + " is taken");
        return slot;
    }

    /** Seats the user; the others in the room hear of it (the user learns it from its own answer). */
    private void seat(Live live, long uid, int slot) throws Exception {
        if (live.seats.containsKey(slot)) throw new Refused(SEAT_TAKEN, "seat " + slot + " is taken");
        live.seats.values().remove(uid);
        live.seats.put(slot, uid);
        seatsChanged(live, uid);
    }

    private void unseat(Live live, int slot) throws Exception {
        long uid = live.seats.remove(slot);
        live.heartbeats.remove(slot);
        seatsChanged(live, uid);
    }

    private void seatsChanged(Live live, long but) throws Exception {
        JSONObject body = new JSONObject().put("live_id", live.id).put("stream_infos", live.streamInfos());
        if (conn == null) return;
        for (long uid : conn.members(live.id)) {
            if (uid != but) toUser(live, uid, "live.c.lkupd", body);
        }
    }

    void toUser(Live live, long uid, String type, JSONObject body) throws JSONException {
        if (conn != null) conn.push(uid, ConnServer.message("s.m", live.id, type, body));
    }

    void toRoom(Live live, String type, JSONObject body) throws JSONException {
        if (conn != null) conn.pushToTopic(live.id, ConnServer.message("s.m", live.id, type, body));
    }

    /** To the room's members but its anchor. */
    void toAudience(Live live, String type, JSONObject body) throws JSONException {
        if (conn == null) return;
        for (long uid : conn.members(live.id)) {
            if (uid != live.creator) toUser(live, uid, type, body);
        }
    }



    /**
     * Another user's app, the one named by "as": "move" changes the live's addresses as the server's line change would
     * (its anchor is told to fetch a new push address, its room to fetch the new pull addresses);
     * "show" prints a live; a URL key sends that request as uid, with the JSON's members as its
     * parameters; a room
     * message type (LiveConn's, or RoomConn's) sends that message to the room named by "liveid".
     */
    public String act(String what, String json) throws Exception {
        JSONObject params = new JSONObject(json == null || json.trim().isEmpty() ? "{}" : json);
        long uid = params.has("as") ? ((Number) params.remove("as")).longValue() : 0;
        String[] parts = {what};
        if (parts[0].equals("move")) {
            Live live = lives.get(params.getString("live_id"));
            live.addrVersion++;
            toUser(live, live.creator, "live.c.afnpa", new JSONObject().put("live_id", live.id));
            toRoom(live, "live.c.fnsa", new JSONObject().put("live_id", live.id));
            return "live " + live.id + " moved to line " + live.addrVersion;
        }
        if (parts[0].equals("show")) {
            Live live = lives.get(params.getString("live_id"));
            synchronized (this) {
                return "live " + live.id + " status " + live.status + " push " + live.publishAddr + " seats " + live.seats
                        + " heartbeats " + live.heartbeats + " applications " + live.applications + " invitations " + live.invitations;
            }
        }
        if (!actions.containsKey(parts[0])) {
            // A room message: {"liveid": room, ...the body}.
            JSONObject message = new JSONObject().put("b", new JSONObject().put("ev", parts[0]))
                    .put("liveid", params.remove("liveid")).put("bd", params);
            JSONObject reply = LiveConn.send(uid, message);
            return "reply " + (reply == null ? "ok" : reply);
        }
        Action action = actions.get(parts[0]);
        Map<String, String> query = new HashMap<>();
        query.put("uid", String.valueOf(uid));
        Map<String, String> headers = new HashMap<>();
        headers.put("content-type", "application/json");
        BackendServer.Request request = new BackendServer.Request(parts[0], "POST", query, headers,
                params.toString().getBytes(StandardCharsets.UTF_8), "127.0.0.1");
        try {
            synchronized (this) {
                return "success " + action.run(request, uid);
            }
        } catch (Refused e) {
            return "failure " + e.code + ": " + e.getMessage();
        }
    }
}
