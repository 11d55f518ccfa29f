// The live area's part of the long-connection stand-in, over the rooms that RoomConn keeps (a live's
// room has the live's id). Room info ("c.flri") also gives the live: its state and the streams of
// its seats. Entering and leaving ("c.jr"/"c.lr") tell the room how many are in it ("cr.c.rac"),
// and the enter reply names the room ("liveid"). A heartbeat with a live_id ("nvwa.live.c.hb") is
// also that of the push on the sender's seat. The anchor's push state ("c.asr") reaches its
// audience as the anchor's state ("live.n.asr") and as the live pausing and going on
// ("live.c.status"). The link-mic messages go out from LiveBackend, which this gives the server.
package standin;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class LiveConn {

    private static final Map<String, ConnServer.Handler> handlers = new HashMap<>();

    /** Runs a message of the user's as if it came over the connection; returns the reply (null: ok). */
    public static JSONObject send(long uid, JSONObject message) throws Exception {
        ConnServer.Handler handler = handlers.get(message.getJSONObject("b").getString("ev"));
        return handler != null ? handler.handle(uid, message) : RoomConn.send(uid, message);
    }

    public static void install(ConnServer conn, BackendServer backend) {
        LiveBackend lives = LiveBackend.current;
        lives.conn = conn;
        handlers.clear();
        handlers.put("c.jr", (uid, message) -> count(conn, message, RoomConn.send(uid, message).put("liveid", message.optString("liveid"))));
        handlers.put("c.lr", (uid, message) -> count(conn, message, RoomConn.send(uid, message)));
        handlers.put("c.flri", (uid, message) -> {
            JSONObject reply = RoomConn.send(uid, message);
            LiveBackend.Live live = lives.lives.get(message.optString("liveid"));
            if (live != null && reply.getJSONObject("b").getInt("err") == 0) {
                synchronized (lives) {
                    reply.getJSONArray("ms").getJSONObject(0).getJSONObject("bd").getJSONObject("live_info")
                            .put("status", live.status).put("live_type", live.type).put("share_addr", live.shareAddr)
                            .put("stream_addr", live.pullAddr(0)).put("stream_infos", live.streamInfos());
                }
            }
            return reply;
        });
        handlers.put("nvwa.live.c.hb", (uid, message) -> {
            JSONObject reply = RoomConn.send(uid, message);
            JSONObject body = message.optJSONObject("bd");
            if (reply != null || body == null || !body.has("live_id")) {
                return reply;
            }
            synchronized (lives) {
                LiveBackend.Live live = lives.lives.get(body.optString("live_id"));
                int slot = body.optInt("slot_id");
                if (live == null || live.status != 1 || !Long.valueOf(uid).equals(live.seats.get(slot))) {
                    return ConnServer.reply(LiveBackend.NO_SEAT, uid + " pushes on no seat " + slot, null);
                }
                live.heartbeats.merge(slot, 1, Integer::sum);
                return null;
            }
        });
        handlers.put("c.asr", (uid, message) -> {
            JSONObject body = message.optJSONObject("bd");
            synchronized (lives) {
                LiveBackend.Live live = lives.lives.get(message.optString("liveid"));
                if (live == null) {
                    // Not a live's room: relayed as the server relays any message.
                    conn.pushToTopic(message.optString("liveid"), ConnServer.message("c.asr", message.optString("liveid"), "c.asr", body));
                    return ConnServer.reply(0, "", body);
                }
                if (live.creator != uid || body == null) {
                    return ConnServer.reply(LiveBackend.NOT_ANCHOR, "not the anchor of this room", null);
                }
                int status = body.optInt("status");
                lives.toAudience(live, "live.n.asr", new JSONObject().put("status", status));
                // 1: the anchor went to the background, so the live pauses; 2: it is back.
                if (status == 1) {
                    lives.toAudience(live, "live.c.status", new JSONObject().put("status", 2));
                } else if (status == 2) {
                    lives.toAudience(live, "live.c.status", new JSONObject().put("status", 1).put("stream_info", live.streamInfo(0)));
                }
                return null;
            }
        });
        handlers.forEach(conn::on);
    }

    /** Passes the room's reply on, and tells the room how many are in it now. */
    private static JSONObject count(ConnServer conn, JSONObject message, JSONObject reply) throws Exception {
        RoomConn.Room room = RoomConn.rooms.get(message.optString("liveid"));
        if (room != null) {
            conn.pushToTopic(room.id, ConnServer.message("s.m", room.id, "cr.c.rac", new JSONObject().put("count", room.members.size())));
        }
        return reply;
    }
}
