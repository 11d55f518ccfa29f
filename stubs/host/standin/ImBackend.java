// Stand-in for the IM part of the backend (IMCENTER_MESSAGE_V2_* and IMAGE_UPLOAD_IM): keeps each
// user's conversations with their messages (ids, the sender's seq_id, versions from one clock),
// unread counts and deletions, and the groups with their members; answers the signed-in user
// (UserBackend's sessions) and pushes each new message and group event to the other users over
// the long-connection stand-in ({"ms": [{"tp": "im.n.new_msg", "bd": {"msg": ...}}]}).
// send(uid, params) lets the start and the tests play another user who sends from elsewhere.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImBackend {

    /** The IM backend of the last server started. */
    public static volatile ImBackend current;

    static final int PAGE = 20, NEW_PAGE = 15;

    static class Conversation {
        long owner, target;
        int type, unread;
        long version, updateTime;
        boolean deleted;
        String name = "", portrait = "";
        final List<JSONObject> messages = new ArrayList<>();
    }

    static class Group {
        long id, owner, createTime;
        String name, portrait, requestId;
        Object extra;
        boolean dismissed;
        final Set<Long> members = new LinkedHashSet<>();
    }

    interface Action {
        String run(BackendServer.Request request, long self) throws Exception;
    }

    private final BackendServer server;
    private final ConnServer conn;
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<Long, Group> groups = new LinkedHashMap<>();
    /** The images uploaded, by their address. */
    public final Map<String, byte[]> images = new LinkedHashMap<>();
    private long nextMessageId = 1, nextGroupId = 900001, lastVersion;

    private ImBackend(BackendServer server, ConnServer conn) {
        this.server = server;
        this.conn = conn;
    }

    public static void install(BackendServer server, ConnServer conn) {
        ImBackend b = new ImBackend(server, conn);
        current = b;
        b.on("SEND", (r, self) -> b.send(self, params(r, "type", "conversation_type", "target_id", "seq_id", "content",
                "extra", "sender_info", "receive_info")));
        b.on("FIRST_SCREEN", (r, self) -> b.messages(b.find(self, r), Long.MAX_VALUE, PAGE, false));
        b.on("NEW_LIST", (r, self) -> b.messages(b.find(self, r), number(r, "version_id"), NEW_PAGE, true));
        b.on("HISTORY_LIST", (r, self) -> b.messages(b.find(self, r),
                number(r, "version_id") <= 0 ? Long.MAX_VALUE : number(r, "version_id"), PAGE, false));
        b.on("FIRST_SCREEN_CONVERSATION", (r, self) -> b.conversationPage(self, Long.MAX_VALUE));
        b.on("HISTORY_CONVERSATION", (r, self) -> b.conversationPage(self,
                number(r, "version_id") <= 0 ? Long.MAX_VALUE : number(r, "version_id")));
        b.on("NEW_CONVERSATION", (r, self) -> {
            JSONArray list = new JSONArray();
            for (Conversation c : b.sorted(self)) {
                if (c.version > number(r, "version_id")) list.put(b.json(c));
            }
            return BackendServer.ok(new JSONObject().put("conversations", list).put("has_more", false));
        });
        b.on("CONVERSATION_READ", (r, self) -> {
            Conversation c = b.find(self, r);
            if (c == null || c.deleted) return BackendServer.failure(4010, "no such conversation");
            c.unread = 0;
            c.version = b.nextVersion();
            return BackendServer.ok(key(c).put("unread_count", 0));
        });
        b.on("CONVERSATION_DEL", (r, self) -> {
            Conversation c = b.find(self, r);
            if (c == null || c.deleted) return BackendServer.failure(4010, "no such conversation");
            c.deleted = true;
            c.unread = 0;
            c.messages.clear();
            c.version = b.nextVersion();
            return BackendServer.ok(key(c));
        });
        b.on("UNREAD_COUNT", (r, self) -> {
            long count = 0;
            for (Conversation c : b.sorted(self)) count += c.deleted ? 0 : c.unread;
            return BackendServer.ok(new JSONObject().put("unread_count", count));
        });
        b.on("CONVERSATION_WITH_TARGETS", (r, self) -> {
            if (number(r, "owner_id") != self) return BackendServer.failure(4011, "not the user's conversations");
            JSONArray targets = new JSONArray(r.param("target_infos")), list = new JSONArray();
            for (int i = 0; i < targets.length(); i++) {
                JSONObject t = targets.getJSONObject(i);
                Conversation c = b.conversations.get(self + ":" + t.getInt("conv_type") + ":" + t.getLong("target_id"));
                if (c != null) list.put(b.json(c));
            }
            return BackendServer.ok(new JSONObject().put("conversations", list));
        });
        b.on("CREATE_GROUP", (r, self) -> b.createGroup(self, r));
        b.on("JOIN_GROUP", (r, self) -> {
            Group g = b.groups.get(number(r, "target_id"));
            if (g == null || g.dismissed) return BackendServer.failure(4004, "no such group");
            if (g.members.contains(self)) return BackendServer.failure(4021, "already a member");
            JSONArray inviters = r.param("inviter") == null ? new JSONArray() : new JSONArray(r.param("inviter"));
            for (int i = 0; i < inviters.length(); i++) {
                if (!g.members.contains(inviters.getLong(i))) return BackendServer.failure(4022, "the inviter is not a member");
            }
            g.members.add(self);
            b.pushGroup(g, "im.n.join_group", self, self);
            return BackendServer.ok(new JSONObject().put("target_id", g.id).put("member_ids", new JSONArray(g.members)));
        });
        b.on("QUIT_GROUP", (r, self) -> {
            Group g = b.groups.get(number(r, "target_id"));
            if (g == null || g.dismissed || !g.members.contains(self)) return BackendServer.failure(4003, "not a member");
            if (g.owner == self) return BackendServer.failure(4023, "the owner dismisses the group instead");
            g.members.remove(self);
            b.pushGroup(g, "im.n.quit_group", self, self);
            return BackendServer.ok(new JSONObject().put("target_id", g.id));
        });
        b.on("KICKOUT_GROUP", (r, self) -> {
            Group g = b.groups.get(number(r, "target_id"));
            long member = number(r, "member_id");
            if (g == null || g.dismissed) return BackendServer.failure(4004, "no such group");
            if (g.owner != self) return BackendServer.failure(4024, "only the owner kicks members out");
            if (member == self || !g.members.contains(member)) return BackendServer.failure(4025, "not a member to kick out");
            g.members.remove(member);
            b.pushGroup(g, "im.n.kickout_group", member, self);
            b.conn.push(member, ConnServer.message("im.n", "0", "im.n.kickout_group", b.groupEvent(g, member)));
            return BackendServer.ok(new JSONObject().put("target_id", g.id).put("member_id", member));
        });
        b.on("GROUP_DISMISS", (r, self) -> {
            Group g = b.groups.get(number(r, "target_id"));
            if (g == null || g.dismissed) return BackendServer.failure(4004, "no such group");
            if (g.owner != self) return BackendServer.failure(4026, "only the owner dismisses the group");
            g.dismissed = true;
            b.pushGroup(g, "im.n.dismiss_group", self, self);
            return BackendServer.ok(new JSONObject().put("target_id", g.id));
        });
        b.on("GROUP_MEMBERS", (r, self) -> {
            Group g = b.groups.get(number(r, "target_id"));
            if (g == null || g.dismissed) return BackendServer.failure(4004, "no such group");
            if (!g.members.contains(self)) return BackendServer.failure(4003, "not a member");
            String cursor = r.param("cursor");
            int from = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
            List<Long> members = new ArrayList<>(g.members);
            JSONArray page = new JSONArray();
            for (int i = from; i < Math.min(members.size(), from + PAGE); i++) {
                page.put(new JSONObject().put("uid", members.get(i)).put("is_owner", members.get(i) == g.owner));
            }
            boolean more = from + PAGE < members.size();
            return BackendServer.ok(new JSONObject().put("members", page).put("has_more", more)
                    .put("cursor", more ? String.valueOf(from + PAGE) : ""));
        });
        server.on("IMAGE_UPLOAD_IM", r -> b.signedIn(r, (request, self) -> b.upload(request)));
    }

    private void on(String key, Action action) {
        server.on("IMCENTER_MESSAGE_V2_" + key, r -> signedIn(r, action));
    }

    private synchronized String signedIn(BackendServer.Request r, Action action) throws Exception {
        Long self = UserBackend.current.signedInUid(r);
        return self == null ? BackendServer.failure(604, "session expired") : action.run(r, self);
    }

    private long nextVersion() {
        lastVersion = Math.max(lastVersion + 1, System.currentTimeMillis());
        return lastVersion;
    }

    /** The named parameters of a form, JSON texts as JSON. */
    private static JSONObject params(BackendServer.Request r, String... names) throws Exception {
        JSONObject params = new JSONObject();
        for (String name : names) {
            String value = r.param(name);
            if (value != null) params.put(name, parse(value));
        }
        return params;
    }

    private static Object parse(String text) {
        try {
            return new JSONTokener(text).nextValue();
        } catch (Exception e) {
            return text;
        }
    }

    private static long number(BackendServer.Request r, String name) {
        String value = r.param(name);
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private Conversation find(long self, BackendServer.Request r) {
        return conversations.get(self + ":" + number(r, "conversation_type") + ":" + number(r, "target_id"));
    }

    /**
     * A message from the user (the app's, or another played by the start or a test): each
     * owner's copy goes into their conversation, the others' copies are pushed to them.
     */
    public synchronized String send(long self, JSONObject p) throws Exception {
        int conversationType = p.optInt("conversation_type");
        long target = p.optLong("target_id");
        JSONObject sender = p.optJSONObject("sender_info"), receiver = p.optJSONObject("receive_info");
        if (!(p.opt("content") instanceof JSONObject)) return BackendServer.failure(4001, "content missing");
        List<Long> owners = new ArrayList<>();
        Group group = null;
        if (conversationType == 1) {
            if (target <= 0 || target == self) return BackendServer.failure(4002, "no such receiver");
            owners.add(self);
            owners.add(target);
        } else if (conversationType == 2) {
            group = groups.get(target);
            if (group == null || group.dismissed) return BackendServer.failure(4004, "no such group");
            if (!group.members.contains(self)) return BackendServer.failure(4003, "not a member");
            owners.addAll(group.members);
        } else {
            return BackendServer.failure(4000, "unknown conversation type");
        }
        long id = nextMessageId++, version = nextVersion(), now = System.currentTimeMillis();
        JSONObject own = null;
        for (long owner : owners) {
            long peer = conversationType == 1 && owner != self ? self : target;
            JSONObject msg = new JSONObject().put("msg_id", id).put("seq_id", p.optLong("seq_id")).put("version_id", version)
                    .put("conversation_type", conversationType).put("owner_id", owner).put("target_id", peer)
                    .put("create_time", now).put("update_time", now).put("type", p.optInt("type"))
                    .put("is_sender", owner == self).put("status", 0).put("content", p.get("content"))
                    .put("user_info", sender == null ? JSONObject.NULL : sender).put("extra", p.opt("extra"));
            Conversation c = conversations.computeIfAbsent(owner + ":" + conversationType + ":" + peer, k -> new Conversation());
            c.owner = owner;
            c.type = conversationType;
            c.target = peer;
            c.messages.add(msg);
            c.deleted = false;
            c.version = version;
            c.updateTime = now;
            JSONObject named = group == null ? (owner == self ? receiver : sender) : null;
            if (group != null || named != null) {
                c.name = group != null ? group.name : named.optString("nick", c.name);
                c.portrait = group != null ? group.portrait : named.optString("portrait", c.portrait);
            }
            if (owner == self) {
                own = msg;
            } else {
                c.unread++;
                conn.push(owner, ConnServer.message("im.n", "0", "im.n.new_msg", new JSONObject().put("msg", msg)));
            }
        }
        return BackendServer.ok(own);
    }

    /** Up to count messages below the version (above it when newer), oldest first. */
    private String messages(Conversation c, long version, int count, boolean newer) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        if (c != null && !c.deleted) {
            for (JSONObject msg : c.messages) {
                long v = msg.getLong("version_id");
                if (newer ? v > version : v < version) found.add(msg);
            }
        }
        boolean more = found.size() > count;
        List<JSONObject> page = newer ? found.subList(0, Math.min(count, found.size()))
                : found.subList(Math.max(0, found.size() - count), found.size());
        return BackendServer.ok(new JSONObject().put("msgs", new JSONArray(page)).put("has_more", more));
    }

    private List<Conversation> sorted(long owner) {
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (c.owner == owner) list.add(c);
        }
        list.sort((a, b) -> Long.compare(b.version, a.version));
        return list;
    }

    /** The user's conversations below the version, newest first. */
    private String conversationPage(long self, long version) throws Exception {
        JSONArray list = new JSONArray();
        int left = 0;
        for (Conversation c : sorted(self)) {
            if (c.deleted || c.version >= version) continue;
            if (list.length() < PAGE) list.put(json(c));
            else left++;
        }
        return BackendServer.ok(new JSONObject().put("conversations", list).put("has_more", left > 0));
    }

    private static JSONObject key(Conversation c) throws Exception {
        return new JSONObject().put("target_id", c.target).put("conversation_type", c.type);
    }

    private JSONObject json(Conversation c) throws Exception {
        JSONObject json = key(c).put("unread_count", c.unread).put("conversation_name", c.name)
                .put("conversation_portrait", c.portrait).put("del_status", c.deleted ? 1 : 0)
                .put("update_time", c.updateTime).put("version_id", c.version);
        if (!c.messages.isEmpty()) {
            JSONObject last = c.messages.get(c.messages.size() - 1);
            JSONObject sender = last.optJSONObject("user_info");
            json.put("last_msgid", last.getLong("msg_id")).put("last_msg_type", last.getInt("type"))
                    .put("last_msg_content", last.get("content"))
                    .put("last_msg_sender", sender == null ? 0 : sender.optLong("uid"))
                    .put("last_msg_sender_nick", sender == null ? "" : sender.optString("nick"));
        }
        return json;
    }

    private String createGroup(long self, BackendServer.Request r) throws Exception {
        String requestId = r.param("request_id");
        for (Group g : groups.values()) {
            if (requestId != null && requestId.equals(g.requestId)) return BackendServer.ok(json(g));
        }
        String name = r.param("name");
        if (name == null || name.trim().isEmpty()) return BackendServer.failure(4020, "group name missing");
        Group g = new Group();
        g.id = nextGroupId++;
        g.owner = self;
        g.name = name;
        g.portrait = r.param("portrait") == null ? "" : r.param("portrait");
        g.requestId = requestId;
        g.extra = r.param("extra") == null ? JSONObject.NULL : parse(r.param("extra"));
        g.createTime = System.currentTimeMillis();
        g.members.add(self);
        JSONArray ids = r.param("member_ids") == null ? new JSONArray() : new JSONArray(r.param("member_ids"));
        for (int i = 0; i < ids.length(); i++) g.members.add(ids.getLong(i));
        groups.put(g.id, g);
        pushGroup(g, "im.n.create_group", self, self);
        return BackendServer.ok(json(g));
    }

    private static JSONObject json(Group g) throws Exception {
        return new JSONObject().put("target_id", g.id).put("name", g.name).put("portrait", g.portrait)
                .put("owner_id", g.owner).put("member_ids", new JSONArray(g.members)).put("create_time", g.createTime)
                .put("extra", g.extra);
    }

    private JSONObject groupEvent(Group g, long member) throws Exception {
        return new JSONObject().put("group", json(g)).put("member_id", member);
    }

    /** Tells the group's members but the one who acted of a change concerning member. */
    private void pushGroup(Group g, String type, long member, long actor) throws Exception {
        for (long uid : g.members) {
            if (uid != actor) conn.push(uid, ConnServer.message("im.n", "0", type, groupEvent(g, member)));
        }
    }

    /** Keeps the image of the multipart form's part "file"; refuses a file that is no image. */
    private String upload(BackendServer.Request r) throws Exception {
        byte[] file = part(r, "file");
        if (file == null) return BackendServer.failure(4031, "file missing");
        boolean png = file.length > 4 && (file[0] & 0xff) == 0x89 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
        boolean jpeg = file.length > 2 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8;
        if (!png && !jpeg) return BackendServer.failure(4030, "not an image");
        String url = server.getBase() + "/im/images/" + (images.size() + 1) + (png ? ".png" : ".jpg");
        images.put(url, file);
        return BackendServer.ok(new JSONObject().put("url", url));
    }

    /** The bytes of a named part of a multipart/form-data body; null when it has none. */
    static byte[] part(BackendServer.Request r, String name) {
        String type = r.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) return null;
        String body = new String(r.bytes, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.substring(0, end).contains("name=\"" + name + "\"")) continue;
            String content = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }
}
