/*
 * Drives the push plugin through its Dart method and event channels and the backend from Hosts.
 * Init creates the Android notification channel and marks Flutter ready. Vendor tokens, messages
 * and clicks are handed to the app by the backend's push helper, and bind and unbind must show up
 * as the tokens the backend stores per uid or per device. The start method trims the static push
 * listeners and resets PendingPushManager's ready flag and queue, so listeners, the flag and
 * queued clicks from earlier tests do not reach the next one. A click that comes before Flutter is
 * ready is queued and replayed later, and a refused registration must show up among the backend's
 * push events.
 */
package com.wellara.inke_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.bralevex.xiangqian.LauncherActivity;
import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.PushListener;
import com.quavatro.ingkee.atom.AtomManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cn.jpush.android.api.JPushInterface;
import standin.DartSide;
import standin.Hosts;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Started before each test and stopped after it; its backend serves the register URLs and
     * records the requests, tokens and events that the assertions read.
     */
    private Hosts hosts;

    @Before
    public void start() throws Exception {
        // Robolectric keeps static state between tests while each test gets a new app: only this
        // app's listeners (the plugin's and PendingPushManager's, registered last) stay, and Dart
        // has not called init yet.
        List<PushListener> listeners = PushFacade.getInstance().getPushListeners();
        // Removing at index 0 drops the oldest listener first until two remain, so the two kept
        // are the last ones registered; with two or fewer the loop does nothing.
        while (listeners.size() > 2) {
            listeners.remove(0);
        }
        // Setting the flag false before the app launches means a click delivered before init is
        // queued rather than sent, which the queue tests need; clearing the messages keeps a click
        // queued in an earlier test from being replayed into this one.
        PendingPushManager.getInstance().setFlutterReady(false);
        PendingPushManager.getInstance().getPendingMessages().clear();
        hosts = Hosts.start();
        Hosts.launch();
    }

    @After
    public void stop() {
        hosts.stop();
    }

    /**
     * Builds the arguments Dart sends to init; registerUrl is a parameter so one test can pass a
     * URL that already has a query, while deviceRegisterUrl always points at the backend's
     * device_register path. The android map names the channel chat_push and its group, which the
     * first test reads back.
     */
    private Map<String, Object> initArguments(String registerUrl) {
        Map<String, Object> android = new HashMap<>();
        android.put("groupId", "chat");
        android.put("groupName", "Messages");
        android.put("channelId", "chat_push");
        android.put("channelName", "Chats");
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("appName", "xiangqian");
        arguments.put("registerUrl", registerUrl);
        arguments.put("deviceRegisterUrl", hosts.backend.getBase() + "/api/push/device_register");
        arguments.put("android", android);
        return arguments;
    }

    private void init() {
        // Fails the test unless init returns true; every caller relies on this before delivering
        // tokens or clicks.
        assertEquals(true, DartSide.call("inke_push", "init", initArguments(hosts.backend.getBase() + "/api/push/register")).value);
    }

    /**
     * The uid goes in as an int, but the backend's lookups take its string form, so 2001 is read
     * back with tokensOfUid("2001").
     */
    private static Map<String, Object> uid(int uid) {
        return Collections.singletonMap("uid", uid);
    }

    private void deliver(String what, String payload) throws Exception {
        // The event name is vendor.kind, such as mi.token or huawei.click; any reply from the
        // backend other than delivered fails the test.
        assertEquals("delivered", hosts.backend.push.deliver(what, payload));
    }

    /**
     * The backend's expected view after one bind: each of the five token prefixes keyed by the
     * number the backend stores it under, so suffix a gives 3 -> mi-a. Map.equals compares entries
     * only, so the order and the Map type of the backend's map do not matter.
     */
    private static Map<Integer, String> allFive(String suffix) {
        Map<Integer, String> tokens = new TreeMap<>();
        tokens.put(2, "jpush-" + suffix);
        tokens.put(3, "mi-" + suffix);
        tokens.put(8, "hms-" + suffix);
        tokens.put(9, "oppo-" + suffix);
        tokens.put(10, "vivo-" + suffix);
        return tokens;
    }

    /**
     * The huawei event carries the hms- prefix and jpush carries jpush-, matching allFive, so the
     * two helpers must change together.
     */
    private void deliverAllTokens(String suffix) throws Exception {
        deliver("mi.token", "mi-" + suffix);
        deliver("vivo.token", "vivo-" + suffix);
        deliver("oppo.token", "oppo-" + suffix);
        deliver("huawei.token", "hms-" + suffix);
        deliver("jpush.token", "jpush-" + suffix);
    }

    @Test
    public void initCreatesTheNotificationChannelInItsGroupAndStartsTheVendors() throws Exception {
        // Init must come first, because start left flutterReady false and no channel exists before
        // it.
        init();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The channel is looked up by the channelId from initArguments, and its name and group are
        // checked against channelName and groupId.
        NotificationChannel channel = manager.getNotificationChannel("chat_push");
        assertNotNull(channel);
        assertEquals("Chats", channel.getName().toString());
        assertEquals("chat", channel.getGroup());
        assertTrue(PendingPushManager.getInstance().getFlutterReady());
        // Each vendor takes a delivery only from an app that registered (the Xiaomi and OPPO
        // credentials come from the manifest's meta-data).
        deliverAllTokens("init");
    }

    @Test
    public void initWithoutTheAndroidSettingsIsRefusedAndFlutterStaysNotReady() {
        Map<String, Object> arguments = initArguments(hosts.backend.getBase() + "/api/push/register");
        // Only the android map is removed, so the -1 error code is caused by its absence and not
        // by the URLs.
        arguments.remove("android");
        assertEquals("-1", DartSide.call("inke_push", "init", arguments).errorCode);
        assertFalse(PendingPushManager.getInstance().getFlutterReady());
    }

    @Test
    public void bindSendsEachVendorsTokenForTheUidAndUnbindTellsTheBackend() throws Exception {
        init();
        deliverAllTokens("a");
        // The call returns true before the tokens are stored, so the stored tokens are polled with
        // waitFor until all five match.
        assertEquals(true, DartSide.call("inke_push", "bind", uid(2001)).value);
        assertTrue(DartSide.waitFor(() -> hosts.backend.push.tokensOfUid("2001").equals(allFive("a"))));

        // A token the vendor issues after bind goes to the backend from its receiver.
        deliver("mi.token", "mi-b");
        // Only key 3, the mi entry, changes to mi-b; the other four keep their -a tokens.
        assertTrue(DartSide.waitFor(() -> "mi-b".equals(hosts.backend.push.tokensOfUid("2001").get(3))));

        // The first request the backend recorded is parsed as a JSON registration body: platform,
        // the appName given to init, the uid as a string, and the app version as a number.
        JSONObject body = new JSONObject(hosts.backend.requests().get(0).body);
        assertEquals(2, body.getInt("platform"));
        assertEquals("xiangqian", body.getString("app"));
        assertEquals("2001", body.getString("id"));
        assertEquals(10002, body.getInt("version")); // versionName 1.0.2

        assertEquals(true, DartSide.call("inke_push", "unbind", uid(2001)).value);
        // An empty token map for the uid is the sign that the backend handled the unbind.
        assertTrue(DartSide.waitFor(() -> hosts.backend.push.tokensOfUid("2001").isEmpty()));
    }

    @Test
    public void bindWithoutUidIsRefused() {
        // Both calls get an empty map, so the uid key is absent and each call is refused with code
        // -1.
        assertEquals("-1", DartSide.call("inke_push", "bind", new HashMap<>()).errorCode);
        assertEquals("-1", DartSide.call("inke_push", "unbind", new HashMap<>()).errorCode);
    }

    @Test
    public void bindByDeviceIdBindsTheTokensToTheDevice() throws Exception {
        // devi is written to the Atom model before init and bind, so the plugin can read it when
        // it names the device.
        AtomManager.getInstance().edit().setDevi("device-9").apply();
        init();
        deliverAllTokens("d");
        assertEquals(true, DartSide.call("inke_push", "bindByDeviceId", null).value);
        // The device is named by its ShuMei id (set when the user component starts), else by devi.
        String smid = AtomManager.getInstance().getAtomModel().getSmid();
        // This follows the app's naming rule, so the expected device is right whether or not a
        // smid was set by the time of the test.
        String device = smid == null || smid.isEmpty() ? "device-9" : smid;
        assertTrue(DartSide.waitFor(() -> hosts.backend.push.tokensOfDevice(device).equals(allFive("d"))));
    }

    @Test
    public void theRegisterUrlKeepsItsQueryAndGetsTheAtomParametersWithoutAnEmptyPair() throws Exception {
        AtomManager.getInstance().edit().setDevi("device-3").apply();
        // The register URL already carries the query v=1, which must survive when the Atom
        // parameters are added to it.
        DartSide.call("inke_push", "init", initArguments(hosts.backend.getBase() + "/api/push/register?v=1"));
        deliver("mi.token", "mi-q");
        DartSide.call("inke_push", "bind", uid(2002));
        assertTrue(DartSide.waitFor(() -> !hosts.backend.push.tokensOfUid("2002").isEmpty()));
        // Reads the query of the first recorded request. An empty key would mean a blank
        // name=value pair was produced when the two query parts were joined; the query's text is
        // used as the failure message.
        Map<String, String> query = hosts.backend.requests().get(0).query;
        assertEquals("1", query.get("v"));
        assertEquals("device-3", query.get("devi"));
        assertFalse(query.toString(), query.containsKey(""));
        // The test ends by unbinding and waiting until uid 2002 has no tokens left.
        DartSide.call("inke_push", "unbind", uid(2002));
        assertTrue(DartSide.waitFor(() -> hosts.backend.push.tokensOfUid("2002").isEmpty()));
    }

    @Test
    public void aPassThroughMessageFromEachVendorPathReachesDartOnce() throws Exception {
        init();
        DartSide.Events events = DartSide.listen("inke_push_channel_passthrough", null);
        // Six messages go in: the five lines here and the direct JPush call below. The repeated
        // taskid p1 and the JSON without a taskid are expected to be dropped, so four arrive, in
        // delivery order: p1, p2, p3, p4.
        deliver("mi.message", "{\"taskid\": \"p1\", \"content\": \"mi\"}");
        deliver("huawei.message", "{\"taskid\": \"p2\", \"content\": \"hms\"}");
        deliver("jpush.message", "{\"taskid\": \"p3\", \"content\": \"jpush\"}");
        deliver("mi.message", "{\"taskid\": \"p1\", \"content\": \"again\"}");
        deliver("jpush.message", "{\"content\": \"no task id\"}");
        // JPush: a message text that is not JSON gives way to the extra.
        JPushInterface.deliverMessage(RuntimeEnvironment.getApplication(), "plain text", "{\"taskid\": \"p4\"}");
        // Runs pending work so every event has been posted before the list is read.
        DartSide.idle();
        List<Object> received = events.list();
        assertEquals(received.toString(), 4, received.size());
        // Events arrive as JSON strings. The first three are told apart by content; the last by
        // taskid, because only its extra, not its message text, reached Dart.
        assertEquals("mi", new JSONObject((String) received.get(0)).getString("content"));
        assertEquals("hms", new JSONObject((String) received.get(1)).getString("content"));
        assertEquals("jpush", new JSONObject((String) received.get(2)).getString("content"));
        assertEquals("p4", new JSONObject((String) received.get(3)).getString("taskid"));
    }

    @Test
    public void aNotificationClickFromEachVendorReachesDart() throws Exception {
        init();
        DartSide.Events events = DartSide.listen("inke_push_channel_notification", null);
        String[] vendors = {"mi", "vivo", "oppo", "huawei", "jpush"};
        for (String vendor : vendors) {
            deliver(vendor + ".click", "{\"link\": \"app://" + vendor + "\"}");
        }
        List<Object> received = events.list();
        assertEquals(received.toString(), vendors.length, received.size());
        for (int i = 0; i < vendors.length; i++) {
            assertEquals("app://" + vendors[i], new JSONObject((String) received.get(i)).getString("link"));
        }
    }

    @Test
    public void aClickBeforeFlutterIsReadyIsQueuedAndDeliveredOnceDartListensAfterInit() throws Exception {
        DartSide.Events early = DartSide.listen("inke_push_channel_notification", null);
        deliver("huawei.click", "{\"link\": \"app://early\"}");
        // This listener sees nothing, because the click is held while Flutter is not ready.
        assertTrue(early.list().isEmpty());
        init();
        // Listening again after init replays the queued click to the new listener exactly once and
        // empties the pending list.
        DartSide.Events events = DartSide.listen("inke_push_channel_notification", null);
        assertEquals(1, events.list().size());
        assertEquals("app://early", new JSONObject((String) events.list().get(0)).getString("link"));
        assertTrue(PendingPushManager.getInstance().getPendingMessages().isEmpty());
    }

    @Test
    public void aClickBeforeFlutterIsReadyWithTheAppNotRunningAlsoLaunchesTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty task list makes the app look as if it is not running, so this click must also
        // start the launcher activity.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.emptyList());
        deliver("huawei.click", "{\"link\": \"app://cold\"}");
        assertEquals(1, PendingPushManager.getInstance().getPendingMessages().size());
        // Idling the main looper for 50 ms lets posted work run before the next started activity
        // is read; if none was started, launch is null and the next line throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void aRefusedRegistrationIsReportedAsAPushProblem() throws Exception {
        // Blanking both devi and deviceId sets up the refused registration below.
        AtomManager.getInstance().edit().setDevi("").setDeviceId("").apply();
        Map<String, Object> tracker = new HashMap<>();
        tracker.put("uploadUrl", hosts.backend.getBase() + "/api/data_analytics/upload");
        tracker.put("needUpload", true);
        // The analytics tracker is inited with upload on, so the push problem can be uploaded and
        // recorded by the backend.
        DartSide.call("inke_data_analytics", "init", tracker);
        init();
        deliver("mi.token", "mi-r");
        // The device has no id yet: the backend refuses to bind the token.
        assertEquals(true, DartSide.call("inke_push", "bindByDeviceId", null).value);
        // bindByDeviceId still returns true, so the refusal only shows here, as a
        // push_issue_result event whose result text ends with the backend's code 1002.
        assertTrue(DartSide.waitFor(() -> hosts.backend.push.events().stream().anyMatch(event ->
                "push_issue_result".equals(event.optString("md_eid"))
                        && event.optString("result").equals("registerByDeviceId onFailure: 1002"))));
    }
}
