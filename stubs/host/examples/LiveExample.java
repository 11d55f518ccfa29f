// The live SDK's native API (LiveSdkService with the caller's ViewGroups) as a native screen of the
// app would use it, run like the start:
//   mvn -q test -Dtest=LiveExample
// It boots the app and connects user 1001. The other users have no app here: LiveBackend.act and
// LiveConn.send play them, and StreamHost plays the media engine. As the anchor, 1001 prepares a
// live in one FrameLayout (the push view previews), is refused a start of a live that does not
// exist, then starts the link-mic live with three seat containers: 2002 enters and goes on seat 1,
// whose stream is pulled into its container; the engine's first frame and keep-alive bring the
// heartbeat; the push view's controls are used; the live is closed. As the audience, 1001 joins
// 3003's plain live into one FrameLayout, then 3003's link-mic live into a map of seat containers;
// in each the anchor pauses and comes back (live status and push state), and 1001 leaves.
package examples;

import static standin.DartSide.pause;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.linkmic.callback.LinkMicDataListener;
import com.obronix.common.linkmic.entity.NWAnchorSeatMessageEntity;
import com.obronix.common.livesdkcomponent.LiveSdkManager;
import com.obronix.common.livesdkcomponent.api.LiveSdkService;
import com.obronix.common.livesdkcomponent.entity.CloseLiveEntity;
import com.obronix.common.livesdkcomponent.entity.LiveStatusEntity;
import com.obronix.common.livesdkcomponent.entity.PrepareLiveEntity;
import com.obronix.common.livesdkcomponent.entity.PushBehaviorStatusEntity;
import com.obronix.common.livesdkcomponent.entity.StartLiveResultEntity;
import com.obronix.common.livesdkcomponent.listener.DataEntityListener;
import com.obronix.common.livesdkcomponent.listener.PrepareLiveListener;
import com.obronix.common.livesdkcomponent.listener.ResponseCallback;
import com.obronix.common.livesdkcomponent.listener.ResultCallback;
import com.obronix.common.livesdkcomponent.listener.RoomDataListener;
import com.obronix.common.livesdkcomponent.live.RoomAudiencesEntity;
import com.obronix.common.livesdkcomponent.live.StreamLiveDefaultNetworkImpl;
import com.obronix.common.roomcomponent.api.ConnMessageEntity;
import com.obronix.common.roomcomponent.api.entity.LiveRoomEntity;
import com.obronix.common.streamcomponent.api.view.stream.PushStreamFrameView;
import com.google.gson.JsonElement;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.DartSide;
import standin.Hosts;
import standin.LiveBackend;
import standin.LiveConn;
import standin.StreamHost;

@RunWith(RobolectricTestRunner.class)
public class LiveExample {

    private static final long ME = 1001, OTHER = 2002, ANCHOR = 3003, SEATED = 4004;

    private static Activity activity;
    private static Hosts hosts;

    private static void print(String line) {
        System.out.println(line);
    }

    /** Prints what a callback of the SDK hears. */
    @SuppressWarnings("rawtypes")
    static class Printed implements PrepareLiveListener, ResponseCallback, DataEntityListener, RoomDataListener {
        final String what;
        Object last;

        Printed(String what) {
            this.what = what;
        }

        @Override
        public void onNewData(Object data) {
            last = data;
            print(what + ": " + (data instanceof BaseDataEntity ? ((BaseDataEntity) data).toJson() : data));
        }

        @Override
        public void onData(Object data) {
            onNewData(data);
        }

        @Override
        public void onJsonData(JSONObject json) {
            print(what + ", room entered: " + json);
        }

        @Override
        public void onError(NvwaError error) {
            print(what + " failed: " + error.errorCode + " " + error.errorMessage);
        }
    }

    private static FrameLayout frame() {
        FrameLayout frame = new FrameLayout(activity);
        activity.addContentView(frame, new ViewGroup.LayoutParams(720, 1280));
        return frame;
    }

    /** The views in the containers, and the engine stand-in's publishers and players. */
    private static void show(String what, Map<Integer, ? extends ViewGroup> containers) throws Exception {
        StringBuilder views = new StringBuilder();
        for (Map.Entry<Integer, ? extends ViewGroup> container : containers.entrySet()) {
            ViewGroup group = container.getValue();
            views.append(" ").append(container.getKey()).append(": ");
            for (int i = 0; i < group.getChildCount(); i++) views.append(group.getChildAt(i).getClass().getSimpleName()).append(" ");
            if (group.getChildCount() == 0) views.append("empty ");
        }
        print(what + " -" + views + "\n  engine: " + StreamHost.line(activity, hosts, "engine", "state", null));
    }

    private static Map<Integer, FrameLayout> seats() {
        Map<Integer, FrameLayout> seats = new HashMap<>();
        for (int slot = 0; slot < 3; slot++) seats.put(slot, frame());
        return seats;
    }

    private static void surfaces(Map<Integer, FrameLayout> containers) {
        for (FrameLayout container : containers.values()) StreamHost.shown(container);
    }

    private static JSONObject roomMessage(String type, String room) throws Exception {
        return new JSONObject().put("b", new JSONObject().put("ev", type)).put("liveid", room).put("bd", new JSONObject());
    }

    private static String act(String what, long as, String json) throws Exception {
        String result = LiveBackend.current.act(what, new JSONObject(json).put("as", as).toString());
        print(as + " " + what + ": " + result);
        return result;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        hosts = Hosts.start();
        activity = Hosts.launch();
        Map<String, Object> uidSid = new HashMap<>();
        uidSid.put("uid", String.valueOf(ME));
        uidSid.put("", "sid-" + ME);
        DartSide.call("inke_atom", "setUidSid", uidSid);
        Map<String, Object> init = new HashMap<>();
        init.put("sessionId", 7);
        init.put("configUrl", DartSide.call("venus_serviceinfo", "getUrl", "CONN_CONFIG").value);
        DartSide.call("inke_connection", "init", init);
        DartSide.call("inke_connection", "start", Collections.singletonMap("uid", (int) ME));
        pause(1000);
        LiveSdkManager.getInstance().initServices();
        LiveSdkService live = LiveSdkManager.getInstance().getLiveSdkService();

        live.registerHeartBeatResultListener(new ResultCallback() {
            @Override public void onSuccess() { print("heartbeat: ok"); }
            @Override public void onError(int code, String message) { print("heartbeat failed: " + code + " " + message); }
        });
        live.registerRoomAudiencesChangeListener(RoomAudiencesEntity.class, count -> print("audience count: " + count.count));
        live.registerLiveStatusListener(LiveStatusEntity.class, status -> print("live status: " + status.toJson()));
        live.registerPushBehaviorStatusListener(PushBehaviorStatusEntity.class, status -> print("anchor's push state: " + status.status));
        live.registerFetchStreamEventListener(new StreamHost.PrintingListener("fetch view"));

        // The anchor: prepare in one FrameLayout; the push view previews once the window shows it.
        FrameLayout preview = frame();
        Printed prepared = new Printed("prepared");
        live.prepareLiveRoom(preview, new StreamLiveDefaultNetworkImpl.PrepareReqParam<>("link-video", "https://share.example.test/", ME),
                PrepareLiveEntity.class, prepared);
        pause(500);
        StreamHost.shown(preview);
        show("prepared", Collections.singletonMap(0, preview));
        String id = ((PrepareLiveEntity) prepared.last).getLive_id();

        // A harmless mistake the backend checks: starting a live that was never prepared.
        live.startLive(new StreamLiveDefaultNetworkImpl.StartLiveReqParam<>("999999", "video", 1, 0, ME), StartLiveResultEntity.class,
                new Printed("start of live 999999"));
        pause(500);

        // The link-mic live with three seats: the push view moves to seat 0's container.
        Map<Integer, FrameLayout> seats = seats();
        StreamLiveDefaultNetworkImpl.StartLiveReqParam<Object> start = new StreamLiveDefaultNetworkImpl.StartLiveReqParam<>(id, "link-video", 1, 0, ME);
        start.slot_num = 3;
        start.title = "evening";
        live.startLive(start, (Map) seats, StartLiveResultEntity.class, new Printed("started " + id));
        // The native bind leaves the seat changes to the screen, which listens to them.
        LiveSdkManager.getInstance().getLinkMicSdkService().registerReceiveAnchorSeatsChangeEvent(
                new LinkMicDataListener<NWAnchorSeatMessageEntity<JsonElement, JsonElement>>() {
                    @Override public void onNewData(NWAnchorSeatMessageEntity<JsonElement, JsonElement> seats) { print("seats changed: " + seats.toJson()); }
                    @Override public void onError(NvwaError error) { print("seats failed: " + error); }
                });
        pause(800);
        StreamHost.shown(seats.get(0));
        print("2002 enters: " + LiveConn.send(OTHER, roomMessage("c.jr", id)));
        act("MEDIA_LINK_MIC_START_IMMEDIATE", OTHER, "{\"live_id\": \"" + id + "\", \"slot_id\": 1}");
        pause(800);
        surfaces(seats);
        show("2002 on seat 1", seats);
        print("engine: " + StreamHost.line(activity, hosts, "engine", "pusher", "602"));
        print("engine: " + StreamHost.line(activity, hosts, "engine", "pusher", "4096"));
        pause(500);
        print(LiveBackend.current.act("show", "{\"live_id\": \"" + id + "\"}"));

        PushStreamFrameView push = live.getPushStreamFrameView();
        push.switchCamera();
        push.setParamBeauty(2, 0.4f);
        push.notifyMute(true);
        StreamHost.line(activity, hosts, "engine", "voice", "30");
        print("push view in seat 0: " + (push.getParent() == seats.get(0)) + ", voice power " + push.getVoicePower());
        show("after the controls", Collections.singletonMap(0, seats.get(0)));

        live.closeLive(new ConnMessageEntity.LeaveRoomEntity(ME, ME, id), CloseLiveEntity.class, new Printed("closed " + id));
        pause(800);
        show("closed, push view " + live.getPushStreamFrameView(), seats);
        print(LiveBackend.current.act("show", "{\"live_id\": \"" + id + "\"}"));

        // The audience: 3003's plain live in one FrameLayout.
        act("MEDIA_LIVE_PREPARE_V2", ANCHOR, "{\"live_type\": \"video\", \"creator_id\": 3003}");
        String plain = String.valueOf(Integer.parseInt(id) + 1);
        act("MEDIA_LIVE_START_V2", ANCHOR, "{\"live_id\": \"" + plain + "\", \"live_type\": \"video\", \"creator_id\": 3003, \"title\": \"night\"}");
        FrameLayout screen = frame();
        live.audienceJoinRoom(screen, new ConnMessageEntity.EnterRoomEntity(ME, ANCHOR, plain, 1, "", true), LiveRoomEntity.class,
                new Printed("joined " + plain));
        pause(800);
        StreamHost.shown(screen);
        print("engine: " + StreamHost.line(activity, hosts, "engine", "player", "{\"code\": 602, \"width\": 720, \"height\": 1280}"));
        show("watching " + plain + ", fetch view " + (live.getFetchStreamFrameView() == screen.getChildAt(0)), Collections.singletonMap(0, screen));
        act("c.asr", ANCHOR, "{\"liveid\": \"" + plain + "\", \"status\": 1}");
        pause(500);
        show("the anchor paused", Collections.singletonMap(0, screen));
        act("c.asr", ANCHOR, "{\"liveid\": \"" + plain + "\", \"status\": 2}");
        pause(500);
        StreamHost.shown(screen);
        show("the anchor is back", Collections.singletonMap(0, screen));
        live.audienceLeaveRoom(new ConnMessageEntity.LeaveRoomEntity(ME, ANCHOR, plain), null);
        pause(500);
        show("left " + plain, Collections.singletonMap(0, screen));

        // 3003's link-mic live with 4004 on seat 1, into a map of seat containers.
        act("MEDIA_LIVE_PREPARE_V2", ANCHOR, "{\"live_type\": \"link-video\", \"creator_id\": 3003}");
        String linked = String.valueOf(Integer.parseInt(plain) + 1);
        act("MEDIA_LIVE_START_V2", ANCHOR, "{\"live_id\": \"" + linked + "\", \"live_type\": \"link-video\", \"creator_id\": 3003, \"slot_num\": 3}");
        act("MEDIA_LINK_MIC_START_IMMEDIATE", SEATED, "{\"live_id\": \"" + linked + "\", \"slot_id\": 1}");
        Map<Integer, FrameLayout> watched = seats();
        live.audienceJoinRoom((Map) watched, new ConnMessageEntity.EnterRoomEntity(ME, ANCHOR, linked, 1, "", true), LiveRoomEntity.class,
                new Printed("joined " + linked));
        pause(800);
        surfaces(watched);
        print("engine: " + StreamHost.line(activity, hosts, "engine", "player", "602"));
        show("watching " + linked, watched);
        act("c.asr", ANCHOR, "{\"liveid\": \"" + linked + "\", \"status\": 1}");
        pause(500);
        show("the anchor paused", watched);
        act("c.asr", ANCHOR, "{\"liveid\": \"" + linked + "\", \"status\": 2}");
        pause(500);
        surfaces(watched);
        show("the anchor is back", watched);
        live.audienceLeaveRoom(new ConnMessageEntity.LeaveRoomEntity(ME, ANCHOR, linked), null);
        pause(500);
        show("left " + linked, watched);

        DartSide.call("inke_connection", "stop", null);
        hosts.stop();
    }
}
