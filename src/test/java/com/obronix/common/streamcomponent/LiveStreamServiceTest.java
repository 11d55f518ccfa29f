/*
 * Exercises the live stream service obtained from CoreFramework. It covers engine setup in init,
 * the routing of engine log lines to listeners and to track events, and the pull and push views
 * and helpers built on VideoPlayer and VideoManager. Each test starts Hosts and an activity, and
 * swaps RxJava's computation scheduler for a TestScheduler, so timed checks in the service advance
 * only when a test moves the clock. Views get a surface through show(), which does by hand what a
 * shown window would; helpers take a Surface directly. Recorder collects stream callbacks in
 * arrival order, and the tests compare them as whole lists, so both order and count matter.
 */
package com.obronix.common.streamcomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.network_optimization.NetworkLinkPreference;
import com.obronix.common.serviceinfo.ServiceInfoStorage;
import com.obronix.common.streamcomponent.api.FetchStreamHelperForFlutter;
import com.obronix.common.streamcomponent.api.LiveStreamService;
import com.obronix.common.streamcomponent.api.PushStreamHelperForFlutter;
import com.obronix.common.streamcomponent.api.entity.StreamEventListener;
import com.obronix.common.streamcomponent.api.view.stream.FetchStreamFrameView;
import com.obronix.common.streamcomponent.api.view.stream.PushStreamFrameView;
import com.obronix.common.streamcomponent.stats.HardwareNameUtil;
import com.obronix.common.streamcomponent.track.IpAddressManager;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.tracker.Trackers;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.meelivevideo.VideoEngine;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.VideoPlayer;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.wellara.core.framework.CoreFramework;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import standin.DartSide;
import standin.Hosts;
import standin.StreamHost;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamServiceTest {

    /** Records the callbacks of a stream, in order. */
    static class Recorder implements StreamEventListener {
        /**
         * Each callback appends one string. onGetVideoWH folds the size into its string, as in "wh
         * 720x1280", so a list comparison checks the values too. Tests clear the list between
         * phases so that they compare only new callbacks.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void onOpenCameraFail() { calls.add("cameraFail"); }
        @Override public void onGetVideoWH(int width, int height) { calls.add("wh " + width + "x" + height); }
        @Override public void onFirstVideoFrame() { calls.add("firstFrame"); }
        @Override public void onBehaviorStatusChange(int status) { calls.add("status " + status); }
        @Override public void onStreamBuffering() { calls.add("buffering"); }
        @Override public void onStreamContinue() { calls.add("continue"); }
        @Override public void onWifiQulityBad() { calls.add("wifiBad"); }
        @Override public void onKeepAlive() { calls.add("keepAlive"); }
    }

    private Hosts hosts;
    private Activity activity;
    private LiveStreamService service;
    /**
     * Installed as RxJava's computation scheduler in start(); virtual time moves only through
     * advanceTimeBy, so the ten-second windows take no wall time.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void start() throws Exception {
        hosts = Hosts.start();
        activity = Hosts.launch();
        service = CoreFramework.getInstance().getService(LiveStreamService.class);
        // Every computation scheduler request returns this clock until stop() resets the hooks,
        // which keeps the swap from reaching later tests.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
    }

    @After
    public void stop() {
        RxJavaHooks.reset();
        hosts.stop();
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** Attaches the view and gives its TextureView a surface, as the window does. */
    private TextureView show(ViewGroup view) {
        // The 720 by 1280 layout matches the size passed to onSurfaceTextureAvailable below.
        activity.addContentView(view, new ViewGroup.LayoutParams(720, 1280));
        // Robolectric leaves the window hidden; a shown window tells its views so.
        view.dispatchWindowVisibilityChanged(View.VISIBLE);
        TextureView texture = findTexture(view);
        // A SurfaceTexture on texture name 0 is set on the view and then announced through the
        // view's own listener, which Robolectric would not call by itself. That listener is
        // whatever the view under test installed.
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        texture.setSurfaceTexture(surfaceTexture);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture, 720, 1280);
        // Idling lets anything the surface callback scheduled run before the test checks preview
        // or playback.
        DartSide.idle();
        return texture;
    }

    /**
     * Depth-first search that returns the first TextureView in child order, descending only into
     * ViewGroups, and returns null when there is none. A root that is neither a TextureView nor a
     * ViewGroup throws ClassCastException.
     */
    private static TextureView findTexture(View view) {
        if (view instanceof TextureView) return (TextureView) view;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewGroup || group.getChildAt(i) instanceof TextureView) {
                TextureView found = findTexture(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theComponentRegistersTheServiceWhoseInitSetsUpTheEngine() {
        // The service is registered once: two lookups return the same instance.
        assertNotNull(service);
        assertSame(service, CoreFramework.getInstance().getService(LiveStreamService.class));
        service.init();
        assertTrue(VideoEngine.isLoaded());
        // init loads the engine, passes the stored app key as the SDK app name, and records the
        // hardware name, with no spaces, under "hardware" in the atom map.
        assertEquals(ServiceInfoStorage.getAppKey(), SDKToolkit.getAppName());
        assertEquals(HardwareNameUtil.getHardwareName(), AtomManager.getInstance().getAtomModel().getAtomMap().get("hardware"));
        assertFalse(HardwareNameUtil.getHardwareName().contains(" "));
        // The device's address as the backend sees it (IP_REFLECT, "ip" under data).
        assertTrue(DartSide.waitFor(() -> "127.0.0.1".equals(IpAddressManager.getInstance().getIpAddress())));

        // Empty and null entries sit beside a real URL. The call does not throw on them, and only
        // the real URL is expected among the probed streams.
        service.preloadLiveStream(new String[]{"rtmp://probe.example.test/live/1", "", null});
        assertTrue(NetworkLinkPreference.probedStreams().contains("rtmp://probe.example.test/live/1"));
        // The upload domain passes through to VideoManager unchanged.
        service.setMaiDianUploadDomain("track.example.test");
        assertEquals("track.example.test", VideoManager.getMaiDianUploadDomain());
    }

    @Test
    public void theEngineLogReachesBothTheFlutterPluginAndTheService() {
        // The plugin, through initSdk, and the service, through init, are both set up before a
        // third listener is set on SDKToolkit; all three are then fed the same line.
        DartSide.call("plugins.inke.cn/stream_plugin", "initSdk", new java.util.HashMap<>());
        service.init();
        List<String> seen = new ArrayList<>();
        SDKToolkit.setLogListener(seen::add);
        // Not JSON: the service's reporter fails on it, the others still get the line.
        VideoManager.emitSDKLog("not json");
        DartSide.idle();
        // The direct listener sees the line exactly once, and the last invocation on the plugin
        // channel carries it as "log".
        assertEquals(List.of("not json"), seen);
        assertEquals("not json",
                ((java.util.Map<?, ?>) last(DartSide.dart().invocationsTo("plugins.inke.cn/stream_plugin")).arguments).get("log"));
    }

    @Test
    public void theEngineLogBecomesTrackEventsWithTheDeviceAddress() throws Exception {
        // The address must be known before the logs go in, because the playerlog event below is
        // expected to carry it as cip.
        service.init();
        assertTrue(DartSide.waitFor(() -> "127.0.0.1".equals(IpAddressManager.getInstance().getIpAddress())));
        // The trackers post to the test backend, where the test reads the events back from the
        // request bodies.
        Trackers.getInstance().init(activity.getApplication(), StreamHost.trackerConfig(hosts.backend.getBase()));
        LiveCommonStorage.setLiveId("live-7");
        // A send-bitrate line whose value is itself a JSON string. Its streamid, bitrate and
        // domain become live_stream_push's live_id, bitrate and domain, all as strings, with
        // pk_fighting set to "0".
        VideoManager.emitSDKLog("{\"keyname\": \"MultiMediaSendBitrate\", \"value\": \"{\\\"streamid\\\": \\\"1001\\\", "
                + "\\\"bitrate\\\": 1200, \\\"fps\\\": 24, \\\"domain\\\": \\\"push.example.test\\\"}\"}");
        // One entry of the PlayerLog array: id becomes live_id, start becomes start_time and
        // finish becomes action, and the device address is added as cip.
        VideoManager.emitSDKLog("{\"keyname\": \"playerlog\", \"PlayerLog\": [{\"id\": \"2002\", \"bitrate\": 900, "
                + "\"domain\": \"pull.example.test\", \"server\": \"srv1\", \"start\": 1, \"finish\": 2}]}");
        // The open-info line's detail_time is a nested JSON string; its all_time of 350 becomes
        // duration_ms "350". The event's live_id comes from LiveCommonStorage ("live-7"), not from
        // the line.
        VideoManager.emitSDKLog("{\"keyname\": \"playeropeninfo\", \"domain\": \"pull.example.test\", \"server\": \"srv1\", "
                + "\"detail_time\": \"{\\\"all_time\\\": 350}\"}");
        // Dropped: an unknown keyname, a status report without its value, an empty player log.
        VideoManager.emitSDKLog("{\"keyname\": \"cpu\"}");
        VideoManager.emitSDKLog("{\"keyname\": \"multimediasendbitrate\"}");
        VideoManager.emitSDKLog("{\"keyname\": \"playerlog\", \"PlayerLog\": []}");

        java.util.Map<String, JSONObject> events = new java.util.HashMap<>();
        // Each poll rereads every posted body and skips those without "events". Events are keyed
        // by md_eid, so a later batch overwrites an earlier event with the same id, and a
        // malformed body fails the test at once.
        assertTrue(DartSide.waitFor(() -> {
            for (standin.BackendServer.Request post : hosts.backend.requests()) {
                if (!post.body.contains("\"events\"")) continue;
                try {
                    JSONArray array = new JSONObject(post.body).getJSONArray("events");
                    for (int i = 0; i < array.length(); i++) {
                        events.put(array.getJSONObject(i).getString("md_eid"), array.getJSONObject(i));
                    }
                } catch (org.json.JSONException e) {
                    throw new AssertionError(e);
                }
            }
            // Other areas' events that earlier tests left in the trackers' batch may come too.
            return events.keySet().containsAll(List.of("live_stream_push", "live_stream_playerlog", "live_stream_open"));
        }));
        // Numbers from the log come out as strings: the bitrate 1200 reads back through getString
        // as "1200".
        JSONObject push = events.get("live_stream_push");
        assertEquals("1001", push.getString("live_id"));
        assertEquals("1200", push.getString("bitrate"));
        assertEquals("push.example.test", push.getString("domain"));
        assertEquals("0", push.getString("pk_fighting"));
        JSONObject playerLog = events.get("live_stream_playerlog");
        assertEquals("2002", playerLog.getString("live_id"));
        assertEquals("127.0.0.1", playerLog.getString("cip"));
        assertEquals("900", playerLog.getString("bitrate"));
        assertEquals("1", playerLog.getString("start_time"));
        assertEquals("2", playerLog.getString("action"));
        JSONObject open = events.get("live_stream_open");
        assertEquals("350", open.getString("duration_ms"));
        assertEquals("live-7", open.getString("live_id"));
        assertEquals("srv1", open.getString("server"));
    }

    @Test
    public void thePullViewPlaysItsUrlAndReportsFrameSizeAndStalls() {
        FetchStreamFrameView view = service.getFetchStreamFrameView(activity, "rtmp://pull.example.test/live/9", 0);
        Recorder recorder = new Recorder();
        view.registStreamEventListener(recorder);
        show(view);
        // Once show() gives the view a surface, the newest live player is playing the view's URL.
        VideoPlayer player = last(VideoPlayer.live());
        assertTrue(player.isPlaying());
        assertEquals("rtmp://pull.example.test/live/9", player.getStreamUrl());

        // Event 602 yields firstFrame and then the size callback, using the decoded size set just
        // before; events 5 and 6 yield buffering and continue, one each.
        player.setDecodedVideoSize(720, 1280);
        player.fireEvent(602);
        player.fireEvent(5);
        player.fireEvent(6);
        assertEquals(List.of("firstFrame", "wh 720x1280", "buffering", "continue"), recorder.calls);

        // Resetting and switching both reuse the same player and leave it playing the new address.
        view.resetFetchStreamUrl("rtmp://pull.example.test/live/10");
        assertEquals("rtmp://pull.example.test/live/10", player.getStreamUrl());
        assertTrue(player.isPlaying());
        view.switchUrl("rtmp://pull2.example.test/live/10");
        assertEquals("rtmp://pull2.example.test/live/10", player.getStreamUrl());
        ((ViewGroup) view.getParent()).removeView(view);
        // Removing the view from its parent takes its player out of the live list.
        assertFalse(VideoPlayer.live().contains(player));

        // A view made from a bare context inflates its layout too, so a later URL plays.
        FetchStreamFrameView bare = new FetchStreamFrameView(activity);
        show(bare);
        bare.resetFetchStreamUrl("rtmp://pull.example.test/live/11");
        assertEquals("rtmp://pull.example.test/live/11", last(VideoPlayer.live()).getStreamUrl());
    }

    @Test
    public void thePullHelperPlaysIntoTheCallersSurface() {
        // The caller owns this surface; the helper plays into it as it is, and the same object
        // comes back from getDisplay.
        Surface surface = new Surface(new SurfaceTexture(0));
        FetchStreamHelperForFlutter helper = service.getFetchStreamHelperForFlutter(activity, surface, 0,
                "rtmp://pull.example.test/live/3", 720, 1280);
        Recorder recorder = new Recorder();
        helper.setStreamEventListener(recorder);
        helper.startPlay();
        VideoPlayer player = last(VideoPlayer.live());
        assertTrue(player.isPlaying());
        assertSame(surface, player.getDisplay());
        // Voice power follows the player's audio level while the player is live.
        player.setAudioLevel(25);
        assertEquals(25, helper.getVoicePower());
        player.setDecodedVideoSize(540, 960);
        player.fireEvent(602);
        assertEquals(List.of("firstFrame", "wh 540x960"), recorder.calls);
        helper.switchUrl("rtmp://pull2.example.test/live/3");
        assertEquals("rtmp://pull2.example.test/live/3", player.getStreamUrl());
        // onDestroy removes the player, invalidates the caller's surface and leaves voice power at
        // 0.
        helper.onDestroy();
        assertFalse(VideoPlayer.live().contains(player));
        assertFalse(surface.isValid());
        assertEquals(0, helper.getVoicePower());
    }

    @Test
    public void moreThanThreeStallsWithinTenSecondsOfTheFirstFrameMeanABadNetwork() throws Exception {
        Surface surface = new Surface(new SurfaceTexture(0));
        FetchStreamHelperForFlutter helper = service.getFetchStreamHelperForFlutter(activity, surface, 0,
                "rtmp://pull.example.test/live/3", 720, 1280);
        Recorder recorder = new Recorder();
        helper.setStreamEventListener(recorder);
        helper.startPlay();
        VideoPlayer player = last(VideoPlayer.live());
        // After the first frame, three stalls and ten virtual seconds produce no wifiBad; a fourth
        // stall followed by another ten seconds does.
        player.fireEvent(602);
        stall(player, 3);
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        assertFalse(recorder.calls.contains("wifiBad"));
        stall(player, 1);
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        assertTrue(recorder.calls.contains("wifiBad"));
        helper.onDestroy();
    }

    /**
     * One stall is event 5, then 90 ms of real time, then event 6. The sleep runs on the wall
     * clock, not on the TestScheduler.
     */
    private static void stall(VideoPlayer player, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            player.fireEvent(5);
            Thread.sleep(90);
            player.fireEvent(6);
        }
    }

    @Test
    public void thePushViewPreviewsPushesSwitchesAndResumesAfterTheBackground() {
        // The publisher exists as soon as the view is made and already holds the push URL, but it
        // previews nothing yet.
        PushStreamFrameView view = service.getPushStreamFrameView(activity, 1001L, "rtmp://push.example.test/live/1", 0);
        Recorder recorder = new Recorder();
        view.registStreamEventListener(recorder);
        VideoManager publisher = last(VideoManager.live());
        assertEquals("rtmp://push.example.test/live/1", publisher.getUrlParameter());
        // Subscribing before the view has a surface does not start the preview; the preview starts
        // once show() supplies a surface.
        view.startPreview().subscribe(new DefaultSubscriber<>("startPreview"));
        assertFalse(publisher.isPreviewing());
        TextureView texture = show(view);
        assertTrue(publisher.isPreviewing());
        // Pushing sets the SDK uid to the 1001 the view was created with, and event 4096 reaches
        // the listener as keepAlive.
        view.startPushStream().subscribe(new DefaultSubscriber<>("startPushStream"));
        assertTrue(publisher.isSending());
        assertEquals("1001", SDKToolkit.getUID());
        publisher.fireEvent(4096);
        assertEquals(List.of("keepAlive"), recorder.calls);

        List<Boolean> switched = new ArrayList<>();
        // The switch moves the send URL at once, but reports through the callback, with true, only
        // after two more 4096 events.
        view.switchPushStreamUrl("rtmp://push2.example.test/live/1", switched::add);
        assertEquals("rtmp://push2.example.test/live/1", publisher.getSendUrl());
        assertTrue(switched.isEmpty());
        publisher.fireEvent(4096);
        publisher.fireEvent(4096);
        assertEquals(List.of(true), switched);

        // Background while pushing: paused with status 1; back: preview, status 2, one push.
        recorder.calls.clear();
        // Two rounds check that hiding and showing repeat: each hide stops sending with status 1,
        // and each show resumes with status 2.
        for (int round = 0; round < 2; round++) {
            view.dispatchWindowVisibilityChanged(View.GONE);
            assertFalse(publisher.isSending());
            view.dispatchWindowVisibilityChanged(View.VISIBLE);
            DartSide.idle();
            assertTrue(publisher.isSending());
        }
        assertEquals(List.of("status 1", "status 2", "status 1", "status 2"), recorder.calls);
        // The address switched to above is the one pushed to again.
        assertEquals("rtmp://push2.example.test/live/1", publisher.getSendUrl());

        // The surface goes and comes back: the finished starts do not run again.
        texture.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture.getSurfaceTexture());
        // Losing the surface stops the send, and a new surface afterwards restarts neither the
        // preview nor the push.
        assertFalse(publisher.isSending());
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        DartSide.idle();
        assertFalse(publisher.isSending());
        assertFalse(publisher.isPreviewing());

        // Detached (the window takes the surface) and attached again: a new engine previews.
        texture.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture.getSurfaceTexture());
        ((ViewGroup) view.getParent()).removeView(view);
        // Removing the view releases the publisher; showing the view again builds a new publisher
        // that previews.
        assertTrue(publisher.isReleased());
        show(view);
        VideoManager next = last(VideoManager.live());
        assertTrue(next != publisher && next.isPreviewing());
        ((ViewGroup) view.getParent()).removeView(view);
    }

    @Test
    public void thePushHelperPreviewsPushesPausesAndStopsForGood() {
        Surface surface = new Surface(new SurfaceTexture(0));
        PushStreamHelperForFlutter helper = service.getPushStreamHelperForFlutter(activity, surface, 5, 1001L,
                "rtmp://push.example.test/live/1", 0, true, 720, 1280);
        Recorder recorder = new Recorder();
        helper.registStreamEventListener(recorder);
        // getPreviewWH returns width then height: {720, 1280}.
        int[] wh = helper.getPreviewWH();
        assertEquals(1280, wh[1]);
        assertEquals(720, wh[0]);
        helper.startPreview();
        VideoManager publisher = last(VideoManager.live());
        assertTrue(publisher.isPreviewing());
        // Effects stay off on this publisher.
        assertFalse(publisher.isEffectEnabled());
        helper.startPushStream();
        assertTrue(publisher.isSending());
        helper.enableVideoMirror(false);
        assertFalse(helper.videoMirror());
        assertFalse(publisher.isFrontMirror());
        // After one switch, the facing reads 1.
        helper.switchCamera();
        assertEquals(1, helper.getCameraFacing());
        helper.notifyMute(true);
        assertTrue(publisher.isAudioMute());
        // Without the effects licence the face stays as it is.
        helper.enableBeauty(true);
        // enableBeauty writes 0.46 to beauty slot 2 and enables beauty, while face reshape slot 0
        // stays at 0.
        assertEquals(0.46f, publisher.getParamBeauty(2), 1e-6);
        assertEquals(0f, publisher.getParamFaceReshape(0), 1e-6);
        assertTrue(publisher.isBeautyEnabled());

        // Going to the background stops sending and reports status 1; coming back resumes sending
        // and reports status 2.
        helper.onBecameBackground();
        assertFalse(publisher.isSending());
        helper.onBecameForeground();
        assertTrue(publisher.isSending());
        assertEquals(List.of("status 1", "status 2"), recorder.calls);

        // The camera fails after a resume: the next return previews on a new engine, no push.
        publisher.fireEvent(14);
        // Event 14 releases the publisher. The next return builds a new publisher that previews
        // the same URL but does not push.
        assertTrue(publisher.isReleased());
        helper.onBecameBackground();
        helper.onBecameForeground();
        VideoManager next = last(VideoManager.live());
        assertTrue(next != publisher && next.isPreviewing());
        assertFalse(next.isSending());
        assertEquals("rtmp://push.example.test/live/1", next.getUrlParameter());

        // Stopped while in the background: the return does not push either.
        helper.startPushStream();
        // Stopping while in the background releases the current publisher, and the following
        // return to the foreground does not resume a push.
        helper.onBecameBackground();
        helper.stopPushStream();
        assertTrue(next.isReleased());
        helper.onBecameForeground();
        assertFalse(last(VideoManager.live()).isSending());
        helper.onDestroy();
    }

    @Test
    public void aPushWatchesTheNetworkAndACameraFailureResetsIt() {
        PushStreamHelperForFlutter helper = service.getPushStreamHelperForFlutter(activity, new Surface(new SurfaceTexture(0)),
                5, 1001L, "rtmp://push.example.test/live/1", 0, true, 720, 1280);
        Recorder recorder = new Recorder();
        helper.registStreamEventListener(recorder);
        helper.startPreview();
        helper.startPushStream();
        VideoManager publisher = last(VideoManager.live());
        // A network value of 29 produces nothing at the ten-second tick; 30 produces wifiBad and
        // then status 3 at the next tick.
        publisher.setNetWorkChangeValue(29);
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        assertTrue(recorder.calls.isEmpty());
        publisher.setNetWorkChangeValue(30);
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        assertEquals(List.of("wifiBad", "status 3"), recorder.calls);

        recorder.calls.clear();
        // Event 14 while pushing gives cameraFail, shows a toast and releases the publisher.
        publisher.fireEvent(14);
        DartSide.idle();
        assertEquals(List.of("cameraFail"), recorder.calls);
        assertEquals("相机打开失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(publisher.isReleased());
        helper.onDestroy();
    }
}
