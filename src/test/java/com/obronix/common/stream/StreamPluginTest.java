/*
 * Drives the stream plugin's method channel from the Dart side inside a Robolectric activity. Each
 * test checks two things: what reaches the video engine's players and publishers, and what comes
 * back to Dart. Every request goes through call(), which builds the argument map, sends it on
 * CHANNEL and idles before the reply is read. Engine effects are read from the live VideoPlayer
 * and VideoManager lists, and callbacks to Dart from the recorded invocations on the same channel.
 * The ids returned by createPuller and createPusher key every later call until release.
 */
package com.obronix.common.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Surface;

import com.obronix.commom.livesdk_plugin.util.ForegroundDetector;
import com.quavatro.meelivevideo.VideoEngine;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.VideoPlayer;
import com.quavatro.meelivevideo.utilities.SDKToolkit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import standin.DartSide;
import standin.Hosts;

@RunWith(RobolectricTestRunner.class)
public class StreamPluginTest {

    /**
     * The tests send every call on this one channel name and read every Dart-bound invocation from
     * it.
     */
    private static final String CHANNEL = "plugins.inke.cn/stream_plugin";

    /**
     * start() creates this fresh for each test and stop() stops it; activity is the launched
     * activity that the foreground test passes to the detector.
     */
    private Hosts hosts;
    private android.app.Activity activity;

    @Before
    public void start() throws Exception {
        hosts = Hosts.start();
        activity = Hosts.launch();
    }

    @After
    public void stop() {
        hosts.stop();
    }

    /**
     * Turns alternating key, value arguments into the argument map: ("id", 3, "mute", true) gives
     * {id=3, mute=true}. An odd count throws ArrayIndexOutOfBoundsException on the missing value,
     * and a non-String key throws ClassCastException. A call with no pairs sends an empty map,
     * which is how the tests reach the missing-argument error paths.
     */
    private static DartSide.Reply call(String method, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        DartSide.Reply reply = DartSide.call(CHANNEL, method, args);
        // Idles after the call so that work the call started settles before the caller inspects
        // the engine or the Dart invocations.
        DartSide.idle();
        return reply;
    }

    private static List<MethodCall> toDart() {
        return DartSide.dart().invocationsTo(CHANNEL);
    }

    /**
     * Walks the channel's invocations from the newest back, so with repeated events the latest
     * match wins. It returns null when the method never reached Dart, and the test then fails on
     * .arguments.
     */
    private static MethodCall lastToDart(String method) {
        List<MethodCall> calls = toDart();
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).method.equals(method)) return calls.get(i);
        }
        return null;
    }

    /**
     * Throws on an empty list; the tests use it to pick the player or publisher that a call just
     * created.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /**
     * The reply value is a map whose "id" arrives as a Long and is narrowed to int for later
     * calls; width and height are sent as doubles.
     */
    private static int createPusher() {
        DartSide.Reply reply = call("createPusher", "width", 360.0, "height", 640.0);
        return ((Long) ((Map<?, ?>) reply.value).get("id")).intValue();
    }

    @Test
    public void initSdkAndUserUidReachTheEngineAndItsLogReachesDart() {
        // The app name and the integer uid 42 both reach SDKToolkit, the uid as the string "42".
        assertEquals(true, call("initSdk", "appName", "xiangqian").value);
        assertEquals(true, call("setUserUid", "uid", 42).value);
        assertTrue(VideoEngine.isLoaded());
        assertEquals("xiangqian", SDKToolkit.getAppName());
        assertEquals("42", SDKToolkit.getUID());

        // An engine log line is forwarded to Dart unchanged, under the "log" key of
        // onVideoSDKLogReceived.
        assertTrue(VideoManager.emitSDKLog("{\"keyname\":\"hello\"}"));
        DartSide.idle();
        MethodCall log = lastToDart("onVideoSDKLogReceived");
        assertEquals("{\"keyname\":\"hello\"}", ((Map<?, ?>) log.arguments).get("log"));
        // A missing uid is a Java error answered to Dart, not a crash.
        assertEquals("flutterJavaError", call("setUserUid").errorCode);
    }

    @Test
    public void aStreamPlaysIntoATextureWithItsEventsAudioAndSize() {
        DartSide.Reply created = call("createPuller");
        // Same id extraction as createPusher, for a puller made with no arguments.
        int id = ((Long) ((Map<?, ?>) created.value).get("id")).intValue();
        assertEquals(true, call("startPullStream", "id", id, "stream", "rtmp://pull.example.test/live/7").value);
        VideoPlayer player = last(VideoPlayer.live());
        assertTrue(player.isPlaying());
        assertEquals("rtmp://pull.example.test/live/7", player.getStreamUrl());
        assertEquals(VideoPlayer.PlayerStreamType.PLAYER_STREAM_TYPE_LIVE, player.getStreamType());
        // Playback renders into a valid Surface that the plugin made for the texture.
        Surface display = player.getDisplay();
        assertTrue(display != null && display.isValid());

        // getVideoWH below reports the decoded size set here, and the event is forwarded to Dart
        // with the puller's id as textureId.
        player.setDecodedVideoSize(720, 1280);
        player.fireEvent(602);
        DartSide.idle();
        Map<?, ?> event = (Map<?, ?>) lastToDart("onPullEventChanged").arguments;
        // textureId comes back as a long and eventCode as an int, hence the cast on one side only.
        assertEquals((long) id, event.get("textureId"));
        assertEquals(602, event.get("eventCode"));

        // The reported voice power follows the player's level (37) until the puller is muted,
        // after which it reads 0.
        player.setAudioLevel(37);
        assertEquals(37, call("getPullerVoicePower", "id", id).value);
        call("setPullerAudioStatus", "id", id, "mute", true);
        assertEquals(0, call("getPullerVoicePower", "id", id).value);
        Map<?, ?> wh = (Map<?, ?>) call("getVideoWH", "id", id).value;
        assertEquals(720, wh.get("videoWidth"));
        assertEquals(1280, wh.get("videoHeight"));

        // Stopping removes the player from the live list before the puller itself is released.
        assertEquals(true, call("stopPullStream", "id", id).value);
        assertFalse(VideoPlayer.live().contains(player));
        assertEquals(true, call("releasePuller", "id", id).value);
        // The released puller is gone: each call answers that there is no player.
        assertEquals("player is null", call("getVideoWH", "id", id).errorMessage);
        assertEquals("player is null", call("getPullerVoicePower", "id", id).errorMessage);
        // A second release answers with an error code named after the method.
        assertEquals("releasePuller", call("releasePuller", "id", id).errorCode);
    }

    @Test
    public void thePullerRestartsOnEvent19AndResetsForANewUrl() {
        int id = ((Long) ((Map<?, ?>) call("createPuller").value).get("id")).intValue();
        call("startPullStream", "id", id, "stream", "rtmp://pull.example.test/live/1");
        VideoPlayer player = last(VideoPlayer.live());
        // Event 19 arriving while the player is stopped starts it again, as isPlaying shows.
        player.stop();
        player.fireEvent(19);
        assertTrue(player.isPlaying());

        // A new URL on the same id retargets the existing player object instead of making another
        // one, and that player plays the new address.
        call("startPullStream", "id", id, "stream", "rtmp://pull.example.test/live/2");
        assertEquals("rtmp://pull.example.test/live/2", player.getStreamUrl());
        assertTrue(player.isPlaying());
        // An empty stream makes the player but starts nothing.
        call("stopPullStream", "id", id);
        call("startPullStream", "id", id, "stream", "");
        assertFalse(last(VideoPlayer.live()).isPlaying());
    }

    @Test
    public void theCameraPreviewsAndPublishesFromATextureWithItsControls() {
        int id = createPusher();
        VideoManager publisher = last(VideoManager.live());
        // The preview answer carries 1280 by 720, even though the pusher was created at 360 by
        // 640.
        Map<?, ?> preview = (Map<?, ?>) call("startPreview", "id", id, "stream", "rtmp://push.example.test/live/1").value;
        assertEquals(1280, preview.get("previewW"));
        assertEquals(720, preview.get("previewH"));
        assertTrue(publisher.isPreviewing());
        assertEquals("rtmp://push.example.test/live/1", publisher.getUrlParameter());

        // Pushing also sets the SDK uid to the anchor value.
        call("startPushVideoStream", "id", id, "anchor", "1001", "stream", "rtmp://push.example.test/live/1");
        assertTrue(publisher.isSending());
        assertEquals("1001", SDKToolkit.getUID());
        publisher.fireEvent(4096);
        DartSide.idle();
        Map<?, ?> event = (Map<?, ?>) lastToDart("onPushEventChanged").arguments;
        assertEquals((long) id, event.get("textureId"));
        assertEquals(4096, event.get("eventCode"));

        // Facing is 0 or 1 here, so after a switch 1 - facing is the other camera.
        int facing = (Integer) call("getCameraFacing", "id", id).value;
        call("switchCameraFacing", "id", id);
        assertEquals(1 - facing, call("getCameraFacing", "id", id).value);
        // Turning mirroring off reads back as 0 from videoMirror and clears the publisher's front
        // mirror.
        assertEquals(true, call("enableVideoMirror", "id", id, "enable", false).value);
        assertEquals(0, call("videoMirror", "id", id).value);
        assertFalse(publisher.isFrontMirror());

        publisher.setMicrophoneLevel(42);
        assertEquals(42, call("getPusherVoicePower", "id", id).value);
        call("setPusherAudioStatus", "id", id, "mute", true);
        assertEquals(0, call("getPusherVoicePower", "id", id).value);

        // The status under the key "stauts" changes as the publisher's network value goes from its
        // initial value to 12 and then to 45, giving three different strings.
        assertEquals("良好", ((Map<?, ?>) call("getNetWork", "id", id).value).get("stauts"));
        publisher.setNetWorkChangeValue(12);
        assertEquals("一般", ((Map<?, ?>) call("getNetWork", "id", id).value).get("stauts"));
        publisher.setNetWorkChangeValue(45);
        assertEquals("较差", ((Map<?, ?>) call("getNetWork", "id", id).value).get("stauts"));

        // With isAudio true, the picture at path is what gets sent.
        call("switchPushStreamType", "id", id, "isAudio", true, "path", "/sdcard/cover.png", "hlPath", "on air");
        assertTrue(publisher.isSendPicture());
        assertEquals("/sdcard/cover.png", publisher.getSendPicturePath());

        call("stopPushStream", "id", id);
        assertFalse(publisher.isSending());
        // After release, the error codes name the underlying operation rather than the channel
        // method: stopPushStream answers stopSend.
        assertEquals(true, call("releasePusher", "id", id).value);
        assertTrue(publisher.isReleased());
        // The released pusher is gone: calls answer that there is none, without a Java error.
        assertEquals("getCameraFacing", call("getCameraFacing", "id", id).errorCode);
        assertEquals("stopSend", call("stopPushStream", "id", id).errorCode);
    }

    @Test
    public void anAudioPushSendsThePictureAndAPushWithoutAddressIsRefused() {
        int id = createPusher();
        VideoManager publisher = last(VideoManager.live());
        call("startPreview", "id", id, "stream", "rtmp://push.example.test/live/1");
        // An audio push sends the picture from picPath while it is sending.
        call("startPushAudioStream", "id", id, "anchor", "1001", "stream", "rtmp://push.example.test/live/1",
                "picPath", "/sdcard/p.png", "hlPath", "x");
        assertTrue(publisher.isSending());
        assertTrue(publisher.isSendPicture());
        call("stopPushStream", "id", id);
        // Without a stream the video push fails with flutterJavaError, and sending stays off.
        assertEquals("flutterJavaError", call("startPushVideoStream", "id", id, "anchor", "1001").errorCode);
        assertFalse(publisher.isSending());
    }

    @Test
    public void pusherBeautySettingsReachTheEngineAndTheLicensedOnesReportUnsupported() {
        int id = createPusher();
        VideoManager publisher = last(VideoManager.live());
        // Percentages become fractions of 1 in numbered engine slots: white 60 goes to beauty slot
        // 2 as 0.6, skin 40 to slot 1, pink 20 to slot 4 and red 10 to slot 3. The same call sets
        // beauty mode 1 and enables beauty.
        call("setBeautyParam", "id", id, "white", 60, "skin", 40, "pink", 20, "red", 10);
        assertEquals(1, publisher.getBeautyMode());
        assertTrue(publisher.isBeautyEnabled());
        assertEquals(0.6f, publisher.getParamBeauty(2), 1e-6);
        assertEquals(0.4f, publisher.getParamBeauty(1), 1e-6);
        assertEquals(0.2f, publisher.getParamBeauty(4), 1e-6);
        assertEquals(0.1f, publisher.getParamBeauty(3), 1e-6);

        // setSelfBeauty maps type 2 to beauty slot 1 and type 6 to face reshape slot 1, dividing
        // each progress by 100 (75 gives 0.75, 30 gives 0.3).
        call("setSelfBeauty", "id", id, "type", 2, "progress", 75);
        assertEquals(0.75f, publisher.getParamBeauty(1), 1e-6);
        call("setSelfBeauty", "id", id, "type", 6, "progress", 30);
        assertEquals(0.3f, publisher.getParamFaceReshape(1), 1e-6);
        // eye 50 overwrites reshape slot 1 with 0.5, and face 25 sets slot 0 to 0.25.
        call("setSTBeauty", "id", id, "eye", 50, "face", 25);
        assertEquals(0.5f, publisher.getParamFaceReshape(1), 1e-6);
        assertEquals(0.25f, publisher.getParamFaceReshape(0), 1e-6);
        call("setFilterProgress", "id", id, "progress", 80.0);
        assertEquals(0.8f, publisher.getParamBeauty(0), 1e-6);
        // Unlike the percentage calls, this value is written as given: 0.45 lands in reshape slot
        // 3 unchanged.
        assertEquals(true, call("setParamFaceReshape", "id", id, "type", 3, "value", 0.45).value);
        assertEquals(0.45f, publisher.getParamFaceReshape(3), 1e-6);
        assertEquals("", call("setFilterType", "id", id, "type", 2).value);
        // After the engine's mode is set to 0 directly, setBeautyMode with no arguments puts it
        // back to 1.
        publisher.setBeautyMode(0);
        call("setBeautyMode", "id", id);
        assertEquals(1, publisher.getBeautyMode());

        // All three feature flags in the reply are false here.
        Map<?, ?> settings = (Map<?, ?>) call("showBeautySetting", "id", id).value;
        assertEquals(false, settings.get("support_filter"));
        assertEquals(false, settings.get("support_self_face"));
        assertEquals(false, settings.get("support_st_beauty"));
        // An unknown pusher id answers with an error code named after the method.
        assertEquals("setParamBeauty", call("setParamBeauty", "id", 999, "type", 1, "value", 0.5).errorCode);
    }

    @Test
    public void returningToTheForegroundResumesOnlyWhatWasRunning() {
        // The detector is resumed before anything starts, so each pause below follows a resume.
        ForegroundDetector detector = ForegroundDetector.getInstance(activity);
        int id = createPusher();
        VideoManager publisher = last(VideoManager.live());
        detector.onActivityResumed(activity);
        call("startPreview", "id", id, "stream", "rtmp://push.example.test/live/1");

        // Only previewing: the background stops the preview, the foreground brings it back, no push.
        background(detector);
        assertFalse(publisher.isPreviewing());
        detector.onActivityResumed(activity);
        assertTrue(publisher.isPreviewing());
        assertFalse(publisher.isSending());

        // Live: the background stops the send, the foreground sends again to the same address.
        call("startPushVideoStream", "id", id, "anchor", "1001", "stream", "rtmp://push.example.test/live/1");
        background(detector);
        assertFalse(publisher.isSending());
        assertTrue(publisher.isPreviewing());
        detector.onActivityResumed(activity);
        assertTrue(publisher.isSending());

        // Stopped by the user: the next return does not push.
        call("stopPushStream", "id", id);
        background(detector);
        detector.onActivityResumed(activity);
        assertFalse(publisher.isSending());
        call("releasePusher", "id", id);
    }

    /**
     * Pauses the activity, then runs the main-looper tasks due within the next 700 ms, so any task
     * the pause posted for that window runs before the caller checks the publisher.
     */
    private void background(ForegroundDetector detector) {
        detector.onActivityPaused(activity);
        ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
