// Stand-in for the long-connection server: a socket server on loopback speaking the connection
// SDK's framing (a 14-byte big-endian header: version u16, cmd u16, seq u32, responseCode u16,
// bodyLength u32; then a JSON body). It answers handshake, login, heartbeat, subscribe,
// unsubscribe and history sync; keeps the logged-in users, the topics' members and each topic's
// recent messages; answers a business message by the handler registered for its type ("b"."ev"),
// and relays one of a type without a handler to the members of the topic its "liveid" names.
// push/pushToTopic let other stand-ins, the start and the tests send messages to users.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class ConnServer {

    public static final int HANDSHAKE = 1, LOGIN = 2, HEARTBEAT = 3, SUBSCRIBE = 4, UNSUBSCRIBE = 5,
            SYNC_HISTORY = 6, JSON_MSG = 7, PUSH = 8;
    static final int HISTORY_SIZE = 50;

    /** Answers one business message from a logged-in user: returns the reply body (null: ok). */
    public interface Handler {
        JSONObject handle(long uid, JSONObject message) throws Exception;
    }

    private class Session {
        final Socket socket;
        final DataOutputStream out;
        volatile boolean handshaken;
        volatile long uid;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized void write(int cmd, long seq, int code, byte[] body) throws IOException {
            out.writeShort(1);
            out.writeShort(cmd);
            out.writeInt((int) seq);
            out.writeShort(code);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }
    }

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Set<Session> sessions = new CopyOnWriteArraySet<>();
    private final Map<String, Set<Long>> topics = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> history = new ConcurrentHashMap<>();
    private final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> logins = Collections.synchronizedList(new ArrayList<>());
    /** The heartbeat interval the connection config gives the app. */
    public volatile long heartbeatMs = 5000;
    private ServerSocket server;

    public ConnServer on(String type, Handler handler) {
        handlers.put(type, handler);
        return this;
    }

    public ConnServer start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Session session = new Session(server.accept());
                    sessions.add(session);
                    Thread reader = new Thread(() -> serve(session), "conn-standin-session");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // Closed by stop().
                }
            }
        }, "conn-standin");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    /** The backend answers the connection config (URL key CONN_CONFIG) with this server. */
    public void install(BackendServer backend) {
        backend.on("CONN_CONFIG", request -> BackendServer.ok(new JSONObject()
                .put("addrs", new JSONArray().put(new JSONObject().put("host", getHost()).put("port", getPort())))
                .put("heartbeat_ms", heartbeatMs)));
    }

    public String getHost() {
        return server.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
            for (Session session : sessions) {
                session.socket.close();
            }
        } catch (IOException e) {
            // Already closed.
        }
    }

    /** A push in the shape the app reads; the event also stands under the blank keys. */
    public static JSONObject message(String event, String liveId, String type, Object body) throws JSONException {
        return new JSONObject().put("b", new JSONObject().put("ev", event)).put("", new JSONObject().put("", event))
                .put("liveid", liveId).put("ms", new JSONArray().put(new JSONObject().put("tp", type).put("bd", body)));
    }

    /** A reply to a business message: {"b": {"err": err, "c": text}, "ms": [{"bd": body}]}. */
    public static JSONObject reply(int err, String text, Object body) throws JSONException {
        return new JSONObject().put("b", new JSONObject().put("err", err).put("c", text))
                .put("ms", new JSONArray().put(new JSONObject().put("bd", body == null ? new JSONObject() : body)));
    }

    /** Sends a message to each connection of the user; returns how many got it. */
    public int push(long uid, JSONObject message) {
        return pushText(uid, message.toString());
    }

    /** Sends a body as it is (also one that is not JSON); returns how many connections got it. */
    public int pushText(long uid, String body) {
        int sent = 0;
        for (Session session : sessions) {
            if (session.uid == uid && uid != 0) {
                try {
                    session.write(PUSH, 0, 0, body.getBytes(StandardCharsets.UTF_8));
                    sent++;
                } catch (IOException e) {
                    // That connection is gone.
                }
            }
        }
        return sent;
    }

    /** Keeps the message in the topic's history and sends it to the topic's members. */
    public int pushToTopic(String topic, JSONObject message) {
        List<JSONObject> kept = history.computeIfAbsent(topic, t -> Collections.synchronizedList(new ArrayList<>()));
        synchronized (kept) {
            kept.add(message);
            if (kept.size() > HISTORY_SIZE) {
                kept.remove(0);
            }
        }
        int sent = 0;
        for (long uid : members(topic)) {
            sent += push(uid, message);
        }
        return sent;
    }

    /** The logged-in users. */
    public Set<Long> users() {
        Set<Long> users = new HashSet<>();
        for (Session session : sessions) {
            if (session.uid != 0) {
                users.add(session.uid);
            }
        }
        return users;
    }

    public Set<Long> members(String topic) {
        return new HashSet<>(topics.getOrDefault(topic, Collections.emptySet()));
    }

    /** Each topic with its members. */
    public Map<String, Set<Long>> topics() {
        Map<String, Set<Long>> copy = new HashMap<>();
        topics.forEach((topic, members) -> copy.put(topic, new HashSet<>(members)));
        return copy;
    }

    /** The business messages users sent, in order. */
    public List<JSONObject> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The login bodies ({"uid", "session_id", "atom"}), in order. */
    public List<JSONObject> logins() {
        synchronized (logins) {
            return new ArrayList<>(logins);
        }
    }

    /** Closes the user's connections, as a network break would. */
    public void disconnect(long uid) throws IOException {
        for (Session session : sessions) {
            if (session.uid == uid) {
                session.socket.close();
            }
        }
    }

    private void serve(Session session) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(session.socket.getInputStream()))) {
            while (true) {
                int version = in.readUnsignedShort();
                int cmd = in.readUnsignedShort();
                long seq = in.readInt() & 0xffffffffL;
                in.readUnsignedShort();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                JSONObject reply;
                int code = 0;
                try {
                    if (version != 1) {
                        throw new Refusal(400, "unknown version " + version);
                    }
                    reply = answer(session, cmd, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                } catch (Refusal e) {
                    code = e.code;
                    reply = new JSONObject().put("msg", e.getMessage());
                } catch (Exception e) {
                    code = 500;
                    reply = new JSONObject().put("msg", String.valueOf(e));
                }
                session.write(cmd, seq, code, reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            // The connection closed.
        } finally {
            sessions.remove(session);
            long uid = session.uid;
            if (uid != 0 && !users().contains(uid)) {
                topics.values().forEach(members -> members.remove(uid));
            }
        }
    }

    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private JSONObject answer(Session session, int cmd, JSONObject body) throws Exception {
        if (cmd == HANDSHAKE) {
            session.handshaken = true;
            return new JSONObject().put("server_time", System.currentTimeMillis());
        }
        if (!session.handshaken) {
            throw new Refusal(403, "handshake first");
        }
        if (cmd == LOGIN) {
            long uid = body.optLong("uid");
            if (uid <= 0) {
                throw new Refusal(401, "login needs a uid");
            }
            session.uid = uid;
            logins.add(body);
            return new JSONObject().put("uid", uid);
        }
        long uid = session.uid;
        if (uid == 0) {
            throw new Refusal(403, "login first");
        }
        String topic = body.optString("topic");
        switch (cmd) {
            case HEARTBEAT:
                return new JSONObject().put("server_time", System.currentTimeMillis());
            case SUBSCRIBE:
                if (topic.isEmpty()) {
                    throw new Refusal(400, "no topic");
                }
                topics.computeIfAbsent(topic, t -> ConcurrentHashMap.newKeySet()).add(uid);
                return new JSONObject().put("topic", topic);
            case UNSUBSCRIBE:
                topics.getOrDefault(topic, new HashSet<>()).remove(uid);
                return new JSONObject().put("topic", topic);
            case SYNC_HISTORY:
                List<JSONObject> kept = history.getOrDefault(topic, Collections.emptyList());
                synchronized (kept) {
                    return new JSONObject().put("topic", topic).put("msgs", new JSONArray(kept));
                }
            case JSON_MSG:
                received.add(body);
                JSONObject broadcast = body.optJSONObject("b");
                String type = broadcast == null ? "" : broadcast.optString("ev");
                Handler handler = handlers.get(type);
                if (handler != null) {
                    JSONObject answer = handler.handle(uid, body);
                    return answer == null ? reply(0, "", null) : answer;
                }
                String liveId = body.optString("liveid");
                if (!liveId.isEmpty() && !liveId.equals("0")) {
                    pushToTopic(liveId, message(type, liveId, type, body.opt("bd")));
                }
                return reply(0, "", body.opt("bd"));
            default:
                throw new Refusal(400, "unknown command " + cmd);
        }
    }
}
