package com.obronix.commom.livesdk_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obronix.common.newconnection.api.NewConnectionService;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.VideoPlayer;
import com.wellara.core.framework.CoreFramework;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import standin.DartSide;
import standin.Hosts;
import standin.LiveBackend;

/** The live channel as the tests' Dart side calls it, and the other users' apps. */
public class LiveCalls {

    public static final String CHANNEL = "livesdk_plugin";
    public static final int ME = 1001;

    /** Starts the servers and the app, connects the app's user and inits the live SDK. */
    public static Hosts launch() throws Exception {
        Hosts hosts = Hosts.start();
        Hosts.launch();
        Map<String, Object> uidSid = new HashMap<>();
        uidSid.put("uid", String.valueOf(ME));
        uidSid.put("", "sid-" + ME);
        DartSide.call("inke_atom", "setUidSid", uidSid);
        DartSide.call("inke_connection", "init", args("sessionId", 7,
                "configUrl", DartSide.call("venus_serviceinfo", "getUrl", "CONN_CONFIG").value));
        DartSide.call("inke_connection", "start", Collections.singletonMap("uid", ME));
        assertTrue(DartSide.waitFor(() -> CoreFramework.getInstance().getService(NewConnectionService.class).isAvailable()));
        assertEquals(0, reply("init", null).get("dm_error"));
        return hosts;
    }

    public static void stop(Hosts hosts) {
        DartSide.call(CHANNEL, "releaseLive", null);
        DartSide.call("inke_connection", "stop", null);
        hosts.stop();
    }

    public static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    /** Calls a channel method and returns its reply map. */
    public static Map<?, ?> reply(String method, Object arguments) {
        DartSide.Reply reply = DartSide.call(CHANNEL, method, arguments);
        assertTrue(method + ": " + reply, reply.isSuccess());
        return (Map<?, ?>) reply.value;
    }

    /** The data of a successful reply or call to Dart. */
    public static JSONObject data(Map<?, ?> reply) throws Exception {
        assertEquals(String.valueOf(reply), 0, reply.get("dm_error"));
        return new JSONObject(String.valueOf(reply.get("data")));
    }

    /** The calls to Dart of that name, in order. */
    public static List<MethodCall> toDart(String method) {
        List<MethodCall> calls = new ArrayList<>();
        for (MethodCall call : DartSide.dart().allInvocations().getOrDefault(CHANNEL, Collections.emptyList())) {
            if (call.method.equals(method)) calls.add(call);
        }
        return calls;
    }

    /** Waits for the count-th call to Dart of that name and returns its arguments. */
    public static Map<?, ?> awaitToDart(String method, int count) {
        assertTrue(method + " x" + count + ": " + toDart(method), DartSide.waitFor(() -> toDart(method).size() >= count));
        return (Map<?, ?>) toDart(method).get(count - 1).arguments;
    }

    /** Another user's app sends a request or room message (LiveBackend.act). */
    public static String act(String what, long as, Object... params) throws Exception {
        JSONObject json = new JSONObject(args(params)).put("as", as);
        return LiveBackend.current.act(what, json.toString());
    }

    public static LiveBackend.Live live(String id) {
        return LiveBackend.current.lives.get(id);
    }

    /** The engine's publisher sending to that address, or null. */
    public static VideoManager publisher(String url) {
        for (VideoManager p : VideoManager.live()) if (url.equals(p.getSendUrl()) && p.isSending()) return p;
        return null;
    }

    /** The engine's player playing that address, or null. */
    public static VideoPlayer player(String url) {
        for (VideoPlayer p : VideoPlayer.live()) if (url.equals(p.getStreamUrl()) && p.isPlaying()) return p;
        return null;
    }

    /** Prepares and starts a live as the app's user; returns its id. */
    public static String startLive(String type, List<Integer> slots) throws Exception {
        JSONObject prepared = data(reply("prepareLive", args("create_id", ME, "width", 360.0, "height", 640.0,
                "live_type", type, "share_addr_pre", "https://share.test/")));
        String id = prepared.getString("live_id");
        JSONObject started = data(reply("startLive", args("live_id", id, "live_type", type, "push_url",
                prepared.getString("publish_addr"), "width", 360.0, "height", 640.0, "pub_stat", 1, "landscape", 0,
                "create_id", ME, "slots", slots, "slot", 0, "video_path", "", "title", "evening", "cover", "")));
        assertEquals(id, started.getString("room_id"));
        return id;
    }

    /** Another user's live, started, with slots seats. */
    public static String othersLive(long anchor, int slots) throws Exception {
        String prepared = act("MEDIA_LIVE_PREPARE_V2", anchor, "live_type", "link-video", "share_addr_pre", "https://share.test/",
                "creator_id", anchor);
        String id = new JSONObject(prepared.substring("success ".length())).getString("live_id");
        act("MEDIA_LIVE_START_V2", anchor, "live_id", id, "live_type", "link-video", "creator_id", anchor, "slot_num", slots);
        return id;
    }

    /** Enters another's live as its audience; slots and pull_url as given. */
    public static JSONObject join(String id, long anchor, List<Integer> slots, String pullUrl) throws Exception {
        return data(reply("audienceJoinRoom", args("uid", ME, "create_id", (int) anchor, "room_id", id, "first", 1,
                "obj_id", "", "pull_url", pullUrl, "width", 360.0, "height", 640.0, "slots", slots, "push_url", "")));
    }
}
