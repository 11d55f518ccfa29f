/*
 * Drives the livesdk_plugin channel as Dart would, through the LiveCalls helpers, and checks what
 * the anchor's calls do to the backend's live records, the connection's rooms, the camera objects
 * and LiveCommonStorage. Each test gets fresh Hosts from LiveCalls.launch and hands them back to
 * LiveCalls.stop afterwards. Teardown also resets the RxJava hooks, so a scheduler swapped in by
 * one test does not carry into the next. Most tests start a live with startLive, send further
 * methods with reply and read dm_error and data from the answer. Work that finishes later is
 * awaited with DartSide.waitFor or awaitToDart.
 */
package com.obronix.commom.livesdk_plugin;

import static standin.DartSide.pause;
import static com.obronix.commom.livesdk_plugin.LiveCalls.ME;
import static com.obronix.commom.livesdk_plugin.LiveCalls.act;
import static com.obronix.commom.livesdk_plugin.LiveCalls.args;
import static com.obronix.commom.livesdk_plugin.LiveCalls.awaitToDart;
import static com.obronix.commom.livesdk_plugin.LiveCalls.data;
import static com.obronix.commom.livesdk_plugin.LiveCalls.live;
import static com.obronix.commom.livesdk_plugin.LiveCalls.publisher;
import static com.obronix.commom.livesdk_plugin.LiveCalls.reply;
import static com.obronix.commom.livesdk_plugin.LiveCalls.startLive;
import static com.obronix.commom.livesdk_plugin.LiveCalls.toDart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obronix.commom.livesdk_plugin.util.DisplayUtil;
import com.obronix.commom.livesdk_plugin.util.ForegroundDetector;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.quavatro.meelivevideo.VideoManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import standin.DartSide;
import standin.Hosts;

/** The anchor's jobs on channel livesdk_plugin. */
@RunWith(RobolectricTestRunner.class)
public class LiveChannelTest {

    /**
     * Fresh for each test; sent reads the messages its conn has received, and the tests read the
     * backend's requests through it.
     */
    Hosts hosts;

    @Before
    public void launch() throws Exception {
        hosts = LiveCalls.launch();
    }

    @After
    public void stop() {
        // Undoes the setOnComputationScheduler hook of the stream event test; without it, later
        // tests would run their computation work on a TestScheduler that nobody advances.
        RxJavaHooks.reset();
        LiveCalls.stop(hosts);
    }

    /**
     * Counts every message conn has received since launch whose b object carries ev equal to type,
     * so the count is a running total rather than the messages since the last check.
     */
    private static long sent(Hosts hosts, String type) {
        return hosts.conn.received().stream().filter(m -> type.equals(m.optJSONObject("b").optString("ev"))).count();
    }

    @Test
    public void theEffectsLicenceIsKeptForTheStreamSdkAndTheUploadDomainIsChecked() {
        // ikcveffectsCheck stores the licence in LiveCommonStorage, which the next line reads
        // back. dm_error 0 marks success in these replies, and -1 marks a refusal in the later
        // tests.
        assertEquals(0, reply("ikcveffectsCheck", args("license", "lic-7")).get("dm_error"));
        assertEquals("lic-7", LiveCommonStorage.getEffectsCheckLicense());
        assertEquals(0, reply("init", null).get("dm_error"));
        // An empty domain is answered with false and a non-empty one with true. These calls answer
        // with a bare value rather than a dm_error map, so DartSide.call is used instead of reply.
        assertEquals(false, DartSide.call(LiveCalls.CHANNEL, "setMaiDianUploadDomain", args("domain", "")).value);
        assertEquals(true, DartSide.call(LiveCalls.CHANNEL, "setMaiDianUploadDomain", args("domain", "t.test")).value);
        // A method the channel does not know is answered as not implemented, not with an error
        // map.
        assertTrue(DartSide.call(LiveCalls.CHANNEL, "noSuchMethod", null).notImplemented);
    }

    @Test
    public void prepareGivesThePushAddressAndPreviewsInATexture() throws Exception {
        JSONObject prepared = data(reply("prepareLive", args("create_id", ME, "width", 360.0, "height", 640.0,
                "live_type", "video", "share_addr_pre", "https://share.test/")));
        assertEquals(live(prepared.getString("live_id")).publishAddr, prepared.getString("publish_addr"));
        assertEquals("https://share.test/" + prepared.getString("live_id"), prepared.getString("share_addr"));
        assertTrue(prepared.has("texture_id"));
        // The last VideoManager in the live list is taken as the camera that prepare made, so this
        // relies on prepare creating the newest one.
        VideoManager camera = VideoManager.live().get(VideoManager.live().size() - 1);
        assertTrue(camera.isPreviewing());
        reply("stopPreview", null);
        assertFalse(camera.isPreviewing());
    }

    @Test
    public void startLivePushesEntersTheRoomAndAnswersItsId() throws Exception {
        // Seats 0, 1 and 2 give slotNum 3, the size of the list rather than its highest index. The
        // user is checked as a room member by id as a long.
        String id = startLive("link-video", Arrays.asList(0, 1, 2));
        assertEquals(1, live(id).status);
        assertEquals(3, live(id).slotNum);
        assertTrue(hosts.conn.members(id).contains((long) ME));
        assertNotNull(publisher(live(id).publishAddr));
        assertEquals(id, LiveCommonStorage.getLiveId());
        assertEquals(id, LiveCommonStorage.getRoomId());
    }

    @Test
    public void startIsRefusedForALinkLiveWithoutSeatsAndWithoutAPrepare() throws Exception {
        // A link-audio live with no slots is refused on the device before any request: the backend
        // never sees MEDIA_LIVE_START_V2.
        Map<?, ?> noSeats = reply("startLive", args("live_id", "1", "live_type", "link-audio", "push_url", "rtmp://x",
                "width", 360.0, "height", 640.0, "pub_stat", 1, "landscape", 0, "create_id", ME));
        assertEquals(-1, noSeats.get("dm_error"));
        assertTrue(hosts.backend.requests().stream().noneMatch(r -> "MEDIA_LIVE_START_V2".equals(r.key)));

        // A plain live needs the push helper of a prepare: the server has started it by then.
        String id = new JSONObject(act("MEDIA_LIVE_PREPARE_V2", ME, "live_type", "video", "creator_id", ME)
                .substring("success ".length())).getString("live_id");
        // The prepare went straight to the backend through act, whose answer is the word success
        // followed by JSON, so the plugin never prepared this live and refuses with -1. The status
        // of 1 comes from the backend's prepare, not from this call.
        Map<?, ?> unprepared = reply("startLive", args("live_id", id, "live_type", "video", "push_url", "rtmp://x",
                "width", 360.0, "height", 640.0, "pub_stat", 1, "landscape", 0, "create_id", ME));
        assertEquals(-1, unprepared.get("dm_error"));
        assertEquals(1, live(id).status);
    }

    @Test
    public void pushControlsReachTheCameraAndTheBackgroundPausesThePush() throws Exception {
        // With no live started, the camera switch is refused with -1 because there is no push to
        // act on.
        assertEquals(-1, reply("switchCameraFacing", null).get("dm_error"));
        String id = startLive("video", null);
        VideoManager camera = publisher(live(id).publishAddr);
        // Facing is 0 or 1, so one switch turns it into 1 - facing: 0 becomes 1 and 1 becomes 0.
        int facing = data(reply("getCameraFacing", null)).getInt("facing");
        reply("switchCameraFacing", null);
        assertEquals(1 - facing, data(reply("getCameraFacing", null)).getInt("facing"));
        reply("enableVideoMirror", args("enable", true));
        assertEquals(1, data(reply("videoMirror", null)).getInt("state"));
        reply("setParamBeauty", args("type", 2, "value", 0.5));
        assertEquals(0.5f, camera.getParamBeauty(2), 0.001);
        // The level is set on the publisher itself and read back through the channel, so
        // getPusherVoicePower reads the live push's camera.
        camera.setMicrophoneLevel(42);
        assertEquals(42, data(reply("getPusherVoicePower", null)).getInt("number"));
        reply("setPusherAudioStatus", args("mute", true));
        assertTrue(camera.isAudioMute());
        // With isAudio true, the push switches to sending a picture, which isSendPicture reports.
        reply("switchPushStreamType", args("isAudio", true, "path", "/cover.png", "hlPath", "on air"));
        assertTrue(camera.isSendPicture());

        // Background and foreground, also for a second live after a stop.
        reply("stopLive", args("room_id", id, "uid", ME, "create_id", ME));
        String second = startLive("video", null);
        ForegroundDetector detector = ForegroundDetector.getInstance(DisplayUtil.getContext());
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Resuming and then pausing puts the app into the background. Idling the main looper for
        // 600 ms lets work that the pause posts with a delay of up to that long run.
        detector.onActivityResumed(activity);
        detector.onActivityPaused(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // In the background, the second live's publisher goes away, and resuming below brings one
        // back on the same address.
        assertTrue(DartSide.waitFor(() -> publisher(live(second).publishAddr) == null));
        // The anchor's state goes out once, from the push's own listener.
        assertTrue(DartSide.waitFor(() -> sent(hosts, "c.asr") == 1));
        detector.onActivityResumed(activity);
        assertTrue(DartSide.waitFor(() -> publisher(live(second).publishAddr) != null));
    }

    @Test
    public void theEngineKeepAliveSendsTheHeartbeatEveryFifthTime() throws Exception {
        String id = startLive("link-video", Arrays.asList(0, 1, 2));
        VideoManager camera = publisher(live(id).publishAddr);
        // The first event 4096 sends a heartbeat for slot 0 at once. The next four events send
        // none, and the fifth after the first sends the second: events 1 and 6 beat, and events 2
        // to 5 do not.
        camera.fireEvent(4096);
        assertTrue(DartSide.waitFor(() -> live(id).heartbeats.getOrDefault(0, 0) == 1));
        // The heartbeat is picked out as the first received message whose bd object holds live_id.
        JSONObject beat = hosts.conn.received().stream().filter(m -> m.optJSONObject("bd").has("live_id")).findFirst().get();
        assertEquals(id, beat.getJSONObject("bd").getString("live_id"));
        for (int i = 0; i < 4; i++) camera.fireEvent(4096);
        // The 300 ms pause gives the four events time to send anything they would, so a count
        // still at 1 shows they sent nothing.
        pause(300);
        assertEquals(1, (int) live(id).heartbeats.get(0));
        camera.fireEvent(4096);
        assertTrue(DartSide.waitFor(() -> live(id).heartbeats.get(0) == 2));
    }

    @Test
    public void stopEndsTheLiveLeavesTheRoomAndANewLiveGetsANewPush() throws Exception {
        String id = startLive("link-video", Arrays.asList(0, 1, 2));
        String addr = live(id).publishAddr;
        // stopLive answers with the stopped live id, and the backend status becomes 2. The
        // publisher is removed by the time of the answer, but leaving the room finishes later,
        // hence the wait.
        JSONObject stopped = data(reply("stopLive", args("room_id", id, "uid", ME, "create_id", ME)));
        assertEquals(id, stopped.getString("live_id"));
        assertEquals(2, live(id).status);
        assertNull(publisher(addr));
        assertTrue(DartSide.waitFor(() -> !hosts.conn.members(id).contains((long) ME)));
        // releaseLive is sent between the two lives; its answer is not checked.
        reply("releaseLive", null);

        // A link live may start without a prepare: it builds a new push from push_url.
        String next = new JSONObject(act("MEDIA_LIVE_PREPARE_V2", ME, "live_type", "link-video", "creator_id", ME)
                .substring("success ".length())).getString("live_id");
        // push_url is the backend's publish address for the new live; the answer's room_id is the
        // live id, and a publisher runs on that address.
        Map<?, ?> started = reply("startLive", args("live_id", next, "live_type", "link-video", "push_url", live(next).publishAddr,
                "width", 360.0, "height", 640.0, "pub_stat", 1, "landscape", 0, "create_id", ME, "slots", Arrays.asList(0, 1),
                "slot", 0, "video_path", "", "title", "", "cover", ""));
        assertEquals(next, data(started).getString("room_id"));
        assertNotNull(publisher(live(next).publishAddr));
    }

    @Test
    public void roomInfoGivesTheLiveAndItsStreams() throws Exception {
        String id = startLive("link-video", Arrays.asList(0, 1, 2));
        // room_info carries the creator, and live_info lists the streams with the anchor's own
        // first.
        JSONObject info = data(reply("fetchRoomInfo", args("uid", ME, "creator_id", ME, "room_id", id)));
        assertEquals(ME, info.getJSONObject("room_info").getInt("create_uid"));
        assertEquals(ME, info.getJSONObject("live_info").getJSONArray("stream_infos").getJSONObject(0).getInt("uid"));

        // A reply without a body is still answered, without data.
        hosts.conn.on("c.flri", (uid, message) -> new JSONObject().put("b", new JSONObject().put("err", 0))
                .put("ms", new JSONArray().put(new JSONObject())));
        // conn now answers c.flri with err 0 and a single empty object in ms, so the reply keeps
        // dm_error 0 but has no data key at all.
        Map<?, ?> empty = reply("fetchRoomInfo", args("uid", ME, "creator_id", ME, "room_id", id));
        assertEquals(0, empty.get("dm_error"));
        assertFalse(empty.containsKey("data"));
    }

    @Test
    public void moderationAnswersAndEachNoticeReachesDartOnceAlsoInALaterLive() throws Exception {
        // A first live is started and stopped so that the notices below happen in a later live.
        // Each must still reach Dart once, not once for every live started.
        String first = startLive("link-video", Arrays.asList(0, 1, 2));
        reply("stopLive", args("room_id", first, "uid", ME, "create_id", ME));
        String id = startLive("link-video", Arrays.asList(0, 1, 2));
        JSONObject forbid = data(reply("forbidTalk", args("uid", 2002, "opUid", ME, "room_id", id, "time", 60)));
        assertEquals(1, forbid.getInt("op_type"));
        // The forbid notice reaches Dart with the forbidden user 2002 as uid, and getForbidUsers
        // then lists just that user.
        assertEquals(2002, data(awaitToDart("registerRoomForbidTalkCallback", 1)).getInt("uid"));
        assertEquals("[2002]", data(reply("getForbidUsers", args("room_id", id))).getJSONArray("forbidden_users").toString());
        reply("unForbidTalk", args("uid", 2002, "opUid", ME, "room_id", id));
        reply("setUpAdministrator", args("uid", 2002, "opUid", ME, "room_id", id));
        assertEquals("[2002]", data(reply("getAdministrators", args("room_id", id))).getJSONArray("administrators").toString());
        reply("cancelAdministrator", args("uid", 2002, "opUid", ME, "room_id", id));
        reply("kickOut", args("uid", 5005, "opUid", ME, "room_id", id, "time", 60));
        reply("unKickOut", args("uid", 5005, "opUid", ME, "room_id", id));
        // Both kick and unkick notices are awaited, then a 300 ms pause lets any extra copies
        // arrive. Two calls per callback, one for each action, show that none came twice.
        awaitToDart("registerRoomKickOutCallback", 2);
        pause(300);
        // Forbid and unforbid make the two forbid notices, and setup and cancel make the two
        // administrator notices.
        assertEquals(2, toDart("registerRoomForbidTalkCallback").size());
        assertEquals(2, toDart("registerRoomSetupAdministratorsCallback").size());
        assertEquals(2, toDart("registerRoomKickOutCallback").size());
    }

    @Test
    public void theRoomsCountReachesDart() throws Exception {
        String id = startLive("video", null);
        // The count starts at 1 with the anchor alone; c.jr from 2002 adds one, giving 2.
        assertEquals(1, data(awaitToDart("registerRoomAudiencesChangeCallback", 1)).getInt("count"));
        act("c.jr", 2002, "liveid", id, "uid", 2002, "creator_id", ME, "room_id", id, "first", 1);
        assertEquals(2, data(awaitToDart("registerRoomAudiencesChangeCallback", 2)).getInt("count"));
    }

    @Test
    public void streamEventsOfThePushReachDartWithItsTexture() throws Exception {
        // With the computation scheduler replaced by this TestScheduler, timed work on it runs
        // only when the clock is advanced below.
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        JSONObject prepared = data(reply("prepareLive", args("create_id", ME, "width", 360.0, "height", 640.0,
                "live_type", "video", "share_addr_pre", "")));
        String id = prepared.getString("live_id");
        reply("startLive", args("live_id", id, "live_type", "video", "push_url", live(id).publishAddr, "width", 360.0,
                "height", 640.0, "pub_stat", 1, "landscape", 0, "create_id", ME));
        VideoManager camera = publisher(live(id).publishAddr);
        // Event 602 reaches Dart as eventCode 0, with the texture id that prepareLive gave for
        // this live.
        camera.fireEvent(602);
        JSONObject first = data(awaitToDart("onStreamEventCallback", 1));
        assertEquals(0, first.getInt("eventCode"));
        assertEquals(prepared.getLong("texture_id"), first.getLong("textureId"));
        // After the network value is set to 40, advancing the clock by 10 seconds lets the timed
        // check run, and it sends eventCode 3 as the second stream event.
        camera.setNetWorkChangeValue(40);
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        assertEquals(3, data(awaitToDart("onStreamEventCallback", 2)).getInt("eventCode"));
    }

    @Test
    public void aMovedLiveSwitchesToAndReportsTheNewPushAddress() throws Exception {
        String id = startLive("video", null);
        // act move from user 0 gives the live a pending push address, and the plugin starts a
        // publisher on it before the address is confirmed.
        act("move", 0, "live_id", id);
        assertTrue(DartSide.waitFor(() -> live(id).pendingAddr != null));
        String moved = live(id).pendingAddr;
        assertTrue(DartSide.waitFor(() -> publisher(moved) != null));
        // The engine confirms the new address with its next keep-alive; then it is reported.
        publisher(moved).fireEvent(4096);
        // publishAddr takes the moved value only after that keep-alive.
        assertTrue(DartSide.waitFor(() -> moved.equals(live(id).publishAddr)));
    }
}
