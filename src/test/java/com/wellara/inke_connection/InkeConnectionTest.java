/*
 * Drives the connection plugin on the inke_connection channel against the conn server and reads
 * its results from two Dart-side event channels. One carries status events, each a map named by
 * its event key; the other carries received messages. Each test starts the hosts and launches the
 * app, then usually runs init and start and waits for the login; afterwards the plugin is stopped
 * before the hosts. Other tests call NewConnectionService from CoreFramework directly to check
 * observers, replies, retries and the native init. Waits go through DartSide.waitFor, so each
 * assertion runs once the awaited event has arrived or the wait has failed.
 */
package com.wellara.inke_connection;

import static standin.DartSide.pause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.serviceinfo.ServiceInfoStorage;
import com.wellara.conn.core.address.ConnAddress;
import com.wellara.conn.core.msgcenter.MsgDataCenterObserver;
import com.wellara.conn.message.send.SendCallback;
import com.wellara.core.framework.CoreFramework;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ConnServer;
import standin.DartSide;
import standin.Hosts;

@RunWith(RobolectricTestRunner.class)
public class InkeConnectionTest {

    /**
     * Kept as an int for the Dart calls; the conn server reports users as longs, hence the casts
     * to long below.
     */
    private static final int UID = 1001;
    private static final String CHANNEL = "inke_connection";

    private Hosts hosts;
    /**
     * Status events in arrival order; events filters them by name.
     */
    private DartSide.Events status;
    private DartSide.Events received;

    @Before
    public void launch() throws Exception {
        hosts = Hosts.start();
        Hosts.launch();
        // Both channels are listened to before any call, so the status events from the first
        // connect onward are recorded.
        status = DartSide.listen("inke_connection_status_channel", null);
        received = DartSide.listen("inke_connection_receive_message_channel", null);
    }

    @After
    public void stop() {
        // The plugin is stopped before the servers go down; tests that already stopped it simply
        // stop it again.
        DartSide.call(CHANNEL, "stop", null);
        hosts.stop();
    }

    /** init with the config URL the service table gives and that session id. */
    private void init(Object sessionId) {
        Map<String, Object> init = new HashMap<>();
        init.put("sessionId", sessionId);
        // The config URL is taken from the service table under CONN_CONFIG, the same key whose
        // requests the native init test looks for.
        init.put("configUrl", DartSide.call("venus_serviceinfo", "getUrl", "CONN_CONFIG").value);
        assertEquals(true, DartSide.call(CHANNEL, "init", init).value);
    }

    /** init with session id 7, then start as uid; waits for the login. */
    private void initAndStart(int uid) {
        init(7);
        assertEquals(true, DartSide.call(CHANNEL, "start", map("uid", uid)).value);
        // start only answers true; the login arrives later as a status event, so later steps wait
        // for it.
        waitForEvents("login", 1);
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private List<Map<?, ?>> events(String name) {
        List<Map<?, ?>> found = new ArrayList<>();
        for (Object event : status.list()) {
            if (name.equals(((Map<?, ?>) event).get("event"))) {
                found.add((Map<?, ?>) event);
            }
        }
        return found;
    }

    private void waitForEvents(String name, int count) {
        // On a timeout, the message shows the expected name and count along with every status
        // event seen.
        assertTrue(name + " x" + count + " in " + status.list(), DartSide.waitFor(() -> events(name).size() >= count));
    }

    private boolean available() {
        // Unboxes the reply, so a missing value would throw NullPointerException rather than read
        // as false.
        return (Boolean) DartSide.call(CHANNEL, "isAvailable", null).value;
    }

    private boolean receivedText(String text) {
        // Matches on each message's string form, so the text counts wherever it appears in a
        // message.
        return received.list().stream().anyMatch(message -> message.toString().contains(text));
    }

    @Test
    public void initAndStartReportConnectHandshakeLoginAndHeartbeatAndLogInWithTheAtom() throws Exception {
        Map<String, Object> uidSid = new HashMap<>();
        uidSid.put("uid", String.valueOf(UID));
        uidSid.put("", "sid-1001");
        // The atom's sid is set before start so that the login sent to the server carries it, as
        // checked at the end.
        DartSide.call("inke_atom", "setUidSid", uidSid);
        initAndStart(UID);
        waitForEvents("heartbeat", 1);

        List<Object> names = new ArrayList<>();
        status.list().forEach(event -> names.add(((Map<?, ?>) event).get("event")));
        // The first four events come in this fixed order; later heartbeats may follow.
        assertEquals(List.of("connect success", "handshake", "login", "heartbeat"), names.subList(0, 4));
        Map<?, ?> login = events("login").get(0);
        assertEquals(true, login.get("success"));
        assertEquals(String.valueOf(hosts.conn.getPort()), login.get("port"));
        // The heartbeat event's detail is a JSON string that must carry the measured rtt.
        assertTrue(new JSONObject((String) events("heartbeat").get(0).get("")).has("rtt"));
        assertTrue(available());

        assertEquals(Collections.singleton((long) UID), hosts.conn.users());
        JSONObject sent = hosts.conn.logins().get(0);
        // The login carries init's session id 7 and the atom's sid.
        assertEquals(7, sent.getLong("session_id"));
        assertEquals("sid-1001", sent.getJSONObject("atom").getString("sid"));
    }

    @Test
    public void stopClosesTheConnectionForGood() {
        initAndStart(UID);
        assertEquals(true, DartSide.call(CHANNEL, "stop", null).value);
        waitForEvents("connect break down", 1);
        assertFalse(available());
        // After the pause no user is connected and there is still only one login, so stop did not
        // lead to a reconnect.
        pause(1500);
        assertTrue(hosts.conn.users().isEmpty());
        assertEquals(1, events("login").size());
    }

    @Test
    public void sendMessageReachesTheServerAndAPushReachesTheReceiveChannel() throws Exception {
        initAndStart(UID);
        Map<String, Object> message = new HashMap<>();
        message.put("b", map("ev", "c.test"));
        message.put("bd", map("text", "up"));
        assertEquals(true, DartSide.call(CHANNEL, "sendMessage", message).value);
        // The message sent from Dart must reach the server with its body text up.
        assertTrue(DartSide.waitFor(() -> hosts.conn.received().toString().contains("\"text\":\"up\"")));

        JSONObject push = ConnServer.message("s.m", "0", "sys.notice", new JSONObject().put("text", "down"));
        // The push reaches exactly one connection, and the receive channel gets its JSON unchanged
        // as a string.
        assertEquals(1, hosts.conn.push(UID, push));
        assertTrue(DartSide.waitFor(() -> received.list().contains(push.toString())));
    }

    @Test
    public void subscribeUnsubscribeAndSyncHistory() throws Exception {
        initAndStart(UID);
        assertEquals(true, DartSide.call(CHANNEL, "subscribe", "room-1").value);
        // Subscribing must make the uid a member of room-1 on the server before the topic push is
        // sent.
        assertTrue(DartSide.waitFor(() -> hosts.conn.members("room-1").contains((long) UID)));
        hosts.conn.pushToTopic("room-1", ConnServer.message("cr.pub", "room-1", "cr.pub", new JSONObject().put("text", "first")));
        assertTrue(DartSide.waitFor(() -> receivedText("first")));

        assertEquals(true, DartSide.call(CHANNEL, "unsubscribe", "room-1").value);
        assertTrue(DartSide.waitFor(() -> hosts.conn.members("room-1").isEmpty()));
        // After unsubscribing, the topic push reaches no member, yet second is still kept for
        // history.
        assertEquals(0, hosts.conn.pushToTopic("room-1", ConnServer.message("cr.pub", "room-1", "cr.pub", new JSONObject().put("text", "second"))));

        int before = received.list().size();
        assertEquals(true, DartSide.call(CHANNEL, "syncHistory", "room-1").value);
        assertTrue(DartSide.waitFor(() -> receivedText("second")));
        // Only messages after before belong to the sync. They run from first, the oldest, to
        // second, the newest.
        List<Object> history = received.list().subList(before, received.list().size());
        assertTrue(history.get(0).toString().contains("first"));
        assertTrue(history.get(history.size() - 1).toString().contains("second"));
    }

    @Test
    public void aNativeObserverGetsThePushesItRegisteredFor() throws Exception {
        initAndStart(UID);
        NewConnectionService service = CoreFramework.getInstance().getService(NewConnectionService.class);
        assertTrue(service.isAvailable());
        List<JSONObject> all = Collections.synchronizedList(new ArrayList<>());
        List<JSONObject> kicks = Collections.synchronizedList(new ArrayList<>());
        MsgDataCenterObserver everything = all::add;
        MsgDataCenterObserver kick = kicks::add;
        service.registerMsgDataCenterObserver(everything);
        // This observer is filtered by s.m and live.c.lk_kick. Of the three pushes below, lkapply
        // and the cr.n kick reach only everything, while the s.m kick reaches both. So all ends
        // with 3 entries and kicks with 1, which holds n 3.
        service.registerMsgDataCenterObserver("s.m", "live.c.lk_kick", kick);

        hosts.conn.push(UID, ConnServer.message("s.m", "0", "live.c.lkapply", new JSONObject()));
        hosts.conn.push(UID, ConnServer.message("cr.n", "0", "live.c.lk_kick", new JSONObject()));
        hosts.conn.push(UID, ConnServer.message("s.m", "0", "live.c.lk_kick", new JSONObject().put("n", 3)));
        assertTrue(DartSide.waitFor(() -> all.size() == 3 && kicks.size() == 1));
        assertEquals(3, kicks.get(0).getJSONArray("ms").getJSONObject(0).getJSONObject("bd").getInt("n"));

        service.unregisterMsgDataCenterObserver(everything);
        service.unregisterMsgDataCenterObserver(kick);
        hosts.conn.push(UID, ConnServer.message("s.m", "0", "live.c.lk_kick", new JSONObject().put("n", 4)));
        // Once the n 4 push shows on the Dart receive channel, the unchanged counts show that
        // neither removed observer got it.
        assertTrue(DartSide.waitFor(() -> receivedText("\"n\":4")));
        assertEquals(3, all.size());
        assertEquals(1, kicks.size());
    }

    @Test
    public void aBrokenConnectionReconnectsLogsInAgainAndResubscribes() throws Exception {
        initAndStart(UID);
        DartSide.call(CHANNEL, "subscribe", "room-1");
        assertTrue(DartSide.waitFor(() -> hosts.conn.members("room-1").contains((long) UID)));
        hosts.conn.disconnect(UID);
        waitForEvents("connect break down", 1);
        // The break is reported, a second login follows, and membership of room-1 comes back
        // without a new subscribe call.
        waitForEvents("login", 2);
        assertTrue(DartSide.waitFor(() -> hosts.conn.members("room-1").contains((long) UID)));
        assertTrue(available());
    }

    /** Records a send's outcome. */
    private static class Outcome implements SendCallback {
        /**
         * volatile so that values written by whatever thread runs the callback are seen by the
         * waiting test.
         */
        volatile JSONObject response;
        volatile Integer code;

        @Override
        public void onSuccess(JSONObject response) {
            this.response = response;
        }

        @Override
        public void onFail(int code, Throwable cause) {
            this.code = code;
        }
    }

    @Test
    public void eachReplyGoesToItsRequestAndOnlySendRetriesAfterABreak() throws Exception {
        // c.echo answers with the request's own bd; c.bad throws, and that send must fail with
        // code 500.
        hosts.conn.on("c.echo", (uid, message) -> ConnServer.reply(0, "", message.opt("bd")));
        hosts.conn.on("c.bad", (uid, message) -> {
            throw new IllegalStateException("bad");
        });
        initAndStart(UID);
        NewConnectionService service = CoreFramework.getInstance().getService(NewConnectionService.class);
        Outcome first = new Outcome();
        Outcome second = new Outcome();
        Outcome bad = new Outcome();
        // This send has no body, so its echo lacks n, while second's echo holds n 2: each reply
        // reaches the callback of its own request.
        service.send("c.echo", "0", null, first);
        service.send(new JSONObject().put("b", new JSONObject().put("ev", "c.echo")).put("bd", new JSONObject().put("n", 2)), second);
        service.send(new JSONObject().put("b", new JSONObject().put("ev", "c.bad")), bad);
        assertTrue(DartSide.waitFor(() -> first.response != null && second.response != null && bad.code != null));
        assertFalse(first.response.getJSONArray("ms").getJSONObject(0).getJSONObject("bd").has("n"));
        assertEquals(2, second.response.getJSONArray("ms").getJSONObject(0).getJSONObject("bd").getInt("n"));
        assertEquals(500, (int) bad.code);

        hosts.conn.disconnect(UID);
        waitForEvents("connect break down", 1);
        Outcome retried = new Outcome();
        Outcome once = new Outcome();
        JSONObject echo = new JSONObject().put("b", new JSONObject().put("ev", "c.echo")).put("bd", new JSONObject().put("n", 5));
        // While the connection is down, send still gets its echo once the connection is back,
        // while sendWithoutRetry fails with code -1.
        service.send(echo, retried);
        service.sendWithoutRetry(echo, once);
        assertTrue(DartSide.waitFor(() -> retried.response != null));
        assertEquals(-1, (int) once.code);
    }

    @Test
    public void idsBeyond32BitsAreKept() throws Exception {
        // 1L << 33 is 8589934592 and 1L << 32 is 4294967296, both beyond an int; the server must
        // see them unchanged.
        init(1L << 33);
        assertEquals(true, DartSide.call(CHANNEL, "start", map("uid", 1L << 32)).value);
        waitForEvents("login", 1);
        assertEquals(1L << 33, hosts.conn.logins().get(0).getLong("session_id"));
        assertEquals(Collections.singleton(1L << 32), hosts.conn.users());
    }

    @Test
    public void theNativeInitFetchesTheServiceTablesConfigWithTheAppKey() {
        NewConnectionService service = CoreFramework.getInstance().getService(NewConnectionService.class);
        // The native init is given the service table's app key, and its config request must send
        // that key as the appkey parameter.
        service.init(UID, RuntimeEnvironment.getApplication(), ServiceInfoStorage.getAppKey(), null);
        service.start(UID);
        assertTrue(DartSide.waitFor(service::isAvailable));
        assertEquals(ServiceInfoStorage.getAppKey(), hosts.backend.requests().stream()
                .filter(request -> "CONN_CONFIG".equals(request.key)).findFirst().get().param("appkey"));
    }

    @Test
    public void aStatusEventPostedAsDartCancelsIsDropped() {
        // The event is posted directly, then the status channel is cancelled before idle lets it
        // be delivered, so nothing reaches the listener.
        new ConnectionEventListener().onConnectSuccess(new ConnAddress("h", 1), 5);
        DartSide.dart().cancel("inke_connection_status_channel", null);
        DartSide.idle();
        assertTrue(status.list().isEmpty());
    }

    @Test
    public void aLoginWithoutUidIsRefusedAndReported() {
        init(7);
        // With uid 0 the login is refused: the login event has success false and a cause
        // mentioning 401, and the plugin is not available.
        DartSide.call(CHANNEL, "start", map("uid", 0));
        waitForEvents("login", 1);
        assertEquals(false, events("login").get(0).get("success"));
        assertTrue(events("login").get(0).get("cause").toString().contains("401"));
        assertFalse(available());
    }

    @Test
    public void aFrameThatIsNotJsonIsReportedAndTheConnectionStays() {
        initAndStart(UID);
        // A text frame that is not JSON reaches one connection. It is reported as parse packet
        // fail with the push command, and the connection stays up.
        assertEquals(1, hosts.conn.pushText(UID, "not json"));
        waitForEvents("parse packet fail", 1);
        assertEquals(ConnServer.PUSH, events("parse packet fail").get(0).get("cmd"));
        assertTrue(available());
    }
}
