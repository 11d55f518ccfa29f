/*
 * Tests the room service and the room management service against the servers that Hosts starts.
 * launchAndConnect starts the hosts and app, initialises and starts the connection through
 * DartSide calls for UID, and waits for NewConnectionService to be available; leaveAndStop undoes
 * this. These helpers, together with enter, message, room, UID and OTHER, are public and static so
 * PubChatsTest reuses them. Outcome and Heard collect callback results and pushes in volatile
 * fields or synchronized lists that the test thread polls via DartSide.waitFor. Each test drives
 * the service or server, then checks server state (RoomConn.rooms, hosts.conn) and what the
 * listeners got.
 */
package com.obronix.common.roomcomponent;

import static standin.DartSide.pause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.roomcomponent.api.ConnMessageEntity;
import com.obronix.common.roomcomponent.api.LiveRoomMsgListener;
import com.obronix.common.roomcomponent.api.MsgItemResEntity;
import com.obronix.common.roomcomponent.api.RoomCallback;
import com.obronix.common.roomcomponent.api.RoomManagementService;
import com.obronix.common.roomcomponent.api.RoomService;
import com.obronix.common.roomcomponent.api.entity.AdministratorLists;
import com.obronix.common.roomcomponent.api.entity.ForbidTalkConnEntity;
import com.obronix.common.roomcomponent.api.entity.ForbidTalkResultEntity;
import com.obronix.common.roomcomponent.api.entity.ForbidUserLists;
import com.obronix.common.roomcomponent.api.entity.GetRoomAllInfoParam;
import com.obronix.common.roomcomponent.api.entity.KickOutConnEntity;
import com.obronix.common.roomcomponent.api.entity.KickOutResultEntity;
import com.obronix.common.roomcomponent.api.entity.LiveRoomEntity;
import com.obronix.common.roomcomponent.api.entity.SetUpAdministratorsConnEntity;
import com.obronix.common.roomcomponent.api.entity.SetUpAdministratorsResultEntity;
import com.obronix.common.roomcomponent.api.listener.AdministratorsListener;
import com.obronix.common.roomcomponent.api.listener.ForbidConnListener;
import com.obronix.common.roomcomponent.api.listener.ForbidTalkResultListener;
import com.obronix.common.roomcomponent.api.listener.ForbidUserListsListener;
import com.obronix.common.roomcomponent.api.listener.GetAllRoomInfoListener;
import com.obronix.common.roomcomponent.api.listener.KickOutResultListener;
import com.obronix.common.roomcomponent.api.listener.SetUpAdministratorsResultListener;
import com.obronix.common.roomcomponent.api.listener.KickOutConnListener;
import com.obronix.common.roomcomponent.api.listener.SetUpAdministratorsConnListener;
import com.wellara.core.framework.CoreFramework;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.ConnServer;
import standin.DartSide;
import standin.Hosts;
import standin.RoomConn;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    /**
     * UID is the app's own user; OTHER is the second user, used as a room's creator or as the
     * target of management operations.
     */
    public static final long UID = 1001, OTHER = 2002;

    /** What a callback or listener got: data, or an error code. */
    public static class Outcome<T> implements RoomCallback, GetAllRoomInfoListener<T>, ForbidTalkResultListener<T>,
            KickOutResultListener<T>, SetUpAdministratorsResultListener<T>, AdministratorsListener<T>, ForbidUserListsListener<T> {
        /**
         * Volatile because callbacks set these on other threads while waitFor reads them on the
         * test thread.
         */
        public volatile T data;
        public volatile JSONObject reply;
        /**
         * Boxed so that null means no failure yet; onFail and onError both write here.
         */
        public volatile Integer code;

        @Override
        public void onSuccess(JSONObject response) {
            reply = response;
        }

        @Override
        public void onNewData(T value) {
            data = value;
        }

        @Override
        public void onFail(int failure, Throwable cause) {
            code = failure;
        }

        @Override
        public void onError(NvwaError error) {
            code = error.errorCode;
        }

        /**
         * A success whose reply or value is null sets nothing that this sees, so await would then
         * fail on its timeout.
         */
        public boolean done() {
            return reply != null || data != null || code != null;
        }

        /**
         * Returns itself so a caller can read code or reply right after waiting, e.g.
         * entered.await().code.
         */
        public Outcome<T> await() {
            assertTrue("no outcome", DartSide.waitFor(this::done));
            return this;
        }
    }

    /** A room listener that keeps the items' types and the rooms it heard the end of. */
    public static class Heard implements LiveRoomMsgListener {
        public final List<MsgItemResEntity> items = Collections.synchronizedList(new ArrayList<>());
        public final List<String> destroyed = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onHandleMessage(String event, MsgItemResEntity item) {
            items.add(item);
        }

        @Override
        public void onHandleRoomDestroy(String roomId) {
            destroyed.add(roomId);
        }

        public boolean has(String type) {
            // A synchronized list must be locked by hand while it is streamed, or a listener
            // adding an item meanwhile could break the traversal.
            synchronized (items) {
                return items.stream().anyMatch(item -> item.type.equals(type));
            }
        }
    }

    public Hosts hosts;

    /** Starts the servers and the app, and connects the app's user. */
    public static Hosts launchAndConnect() throws Exception {
        // The hosts start before the app launches, so the connection configuration the app asks
        // for already exists.
        Hosts hosts = Hosts.start();
        Hosts.launch();
        Map<String, Object> init = new HashMap<>();
        init.put("sessionId", 7);
        // The connection's configuration URL is read from the app side under the CONN_CONFIG key
        // rather than hard-coded here.
        init.put("configUrl", DartSide.call("venus_serviceinfo", "getUrl", "CONN_CONFIG").value);
        DartSide.call("inke_connection", "init", init);
        // The uid goes into the call's map as an int; 1001 fits without loss.
        DartSide.call("inke_connection", "start", Collections.singletonMap("uid", (int) UID));
        // Blocks until the connection service reports availability, so every test starts with a
        // live connection.
        assertTrue(DartSide.waitFor(() -> CoreFramework.getInstance().getService(NewConnectionService.class).isAvailable()));
        return hosts;
    }

    /** Leaves the room (the room state lives on in the process) and stops it all. */
    public static void leaveAndStop(Hosts hosts) {
        // Leaves whatever room is current, as read from getRoomId; that is "" after a test has
        // already left its room.
        room().leaveRoom(new ConnMessageEntity.LeaveRoomEntity(UID, 0, room().getRoomId()), null);
        // The connection stops before the hosts it talks to are shut down.
        DartSide.call("inke_connection", "stop", null);
        hosts.stop();
    }

    @Before
    public void launch() throws Exception {
        hosts = launchAndConnect();
    }

    @After
    public void stop() {
        leaveAndStop(hosts);
    }

    public static RoomService room() {
        return CoreFramework.getInstance().getService(RoomService.class);
    }

    static RoomManagementService management() {
        return CoreFramework.getInstance().getService(RoomManagementService.class);
    }

    /** Enters the room as the app's user; returns the enter reply. */
    public static JSONObject enter(String roomId, long creator) {
        Outcome<Object> entered = new Outcome<>();
        // The join must succeed: a code from onFail or onError fails the caller's test at the
        // assertion below.
        room().joinRoom(new ConnMessageEntity.EnterRoomEntity(UID, creator, roomId, 1, "", true), entered);
        assertNull(entered.await().code);
        return entered.reply;
    }

    public static JSONObject message(String type, String roomId, JSONObject body) throws Exception {
        // Builds the envelope shape the tests send up, e.g. message("c.ch", "r1",
        // {"content":"hi"}) gives {"b":{"ev":"c.ch"},"liveid":"r1","bd":{"content":"hi"}}.
        return new JSONObject().put("b", new JSONObject().put("ev", type)).put("liveid", roomId).put("bd", body);
    }

    private static int sent(ConnServer conn, String type) {
        // Counts what the connection server has received with b.ev equal to type, e.g. how many
        // c.jr joins have gone out so far.
        return (int) conn.received().stream().filter(m -> type.equals(m.optJSONObject("b").optString("ev"))).count();
    }

    @Test
    public void enterStartsTheHeartbeatTheRoomConfigSetsItsPaceAndLeaveEndsAll() throws Exception {
        // Set before entering, so the enter reply's room_config carries heartbeat 30, as the next
        // assertion reads.
        RoomConn.heartbeat = 30;
        JSONObject reply = enter("r1", OTHER);
        assertEquals(30, reply.getJSONArray("ms").getJSONObject(0).getJSONObject("bd").getJSONObject("room_config").getInt("heartbeat"));
        assertEquals("r1", room().getRoomId());
        assertTrue(RoomConn.rooms.get("r1").members.contains(UID));
        assertTrue(DartSide.waitFor(() -> hosts.conn.members("r1").contains(UID)));

        // A room-config push lowers the heartbeat to 2; the wait below expects a beat to reach the
        // server under this new pace.
        hosts.conn.pushToTopic("r1", ConnServer.message("nvwa.cr.c.rc", "r1", "nvwa.cr.c.rc",
                new JSONObject().put("room_config", new JSONObject().put("heartbeat", 2))));
        assertTrue(DartSide.waitFor(() -> RoomConn.rooms.get("r1").beats.getOrDefault(UID, 0) >= 1));
        JSONObject beat = hosts.conn.received().stream().filter(m -> m.optJSONObject("b").optString("ev").equals("nvwa.live.c.hb"))
                .findFirst().get();
        // The beat names the room and the user it is for.
        assertEquals("r1", beat.getString("liveid"));
        assertEquals(UID, beat.getJSONObject("bd").getLong("uid"));

        Outcome<Object> left = new Outcome<>();
        room().leaveRoom(new ConnMessageEntity.LeaveRoomEntity(UID, OTHER, "r1"), left);
        assertNull(left.await().code);
        assertFalse(RoomConn.rooms.get("r1").members.contains(UID));
        assertTrue(DartSide.waitFor(() -> !hosts.conn.members("r1").contains(UID)));
        assertEquals("", room().getRoomId());
        // The beat count is taken right after leaving; an equal count 2500 ms later shows the
        // heartbeat stopped with the leave.
        int beats = RoomConn.rooms.get("r1").beats.get(UID);
        pause(2500);
        assertEquals(beats, (int) RoomConn.rooms.get("r1").beats.get(UID));
    }

    @Test
    public void afterAReconnectTheRoomIsEnteredAgainAsAResend() throws Exception {
        enter("r1", OTHER);
        // Resends are at least 1000 ms apart on the device clock, which the host's looper runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Dropping the connection makes the app reconnect and send a second c.jr for the room it
        // was in.
        hosts.conn.disconnect(UID);
        assertTrue(DartSide.waitFor(() -> sent(hosts.conn, "c.jr") == 2));
        JSONObject again = hosts.conn.received().stream().filter(m -> m.optJSONObject("b").optString("ev").equals("c.jr"))
                .reduce((first, second) -> second).get();
        // The resent join is told apart by first = 2 in its body.
        assertEquals(2, again.getJSONObject("bd").getInt("first"));
        assertTrue(DartSide.waitFor(() -> hosts.conn.members("r1").contains(UID)));

        // A resend that failed goes out again on the next reconnect, however soon that comes.
        AtomicBoolean refuse = new AtomicBoolean(true);
        // The server refuses only the next c.jr by throwing once; from then on it forwards each
        // join to RoomConn as usual.
        hosts.conn.on("c.jr", (uid, message) -> {
            if (refuse.getAndSet(false)) {
                throw new IllegalStateException("busy");
            }
            return RoomConn.send(uid, message);
        });
        // Another 2 s on the device clock puts this resend past the spacing from the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        hosts.conn.disconnect(UID);
        assertTrue(DartSide.waitFor(() -> sent(hosts.conn, "c.jr") == 3));
        // Only 500 ms after the refused third join, less than the 1000 ms spacing, the next
        // reconnect must still send a fourth.
        pause(500);
        hosts.conn.disconnect(UID);
        assertTrue(DartSide.waitFor(() -> sent(hosts.conn, "c.jr") == 4));
    }

    @Test
    public void roomPushesReachTheListenersOfThatRoomAndStayRegisteredAfterLeaving() throws Exception {
        // Unregisters itself from within its own callback, so dispatch must tolerate a listener
        // leaving mid-delivery; exactly one item proves it got nothing after.
        Heard once = new Heard() {
            @Override
            public void onHandleMessage(String event, MsgItemResEntity item) {
                super.onHandleMessage(event, item);
                room().unRegisterRoomConnection(this);
            }
        };
        Heard heard = new Heard();
        room().registerRoomConnection(once);
        room().registerRoomConnection(heard);
        enter("r1", OTHER);
        assertTrue(DartSide.waitFor(() -> heard.has("c.sm.jr")));
        assertEquals(1, once.items.size());
        // Pushed with liveid r2 while the user is in r1, so no listener may hear it; the "0" push
        // that follows reaches the user whatever room it is in.
        hosts.conn.push(UID, ConnServer.message("s.m", "r2", "live.c.other", new JSONObject()));
        hosts.conn.push(UID, ConnServer.message("s.m", "0", "live.c.all", new JSONObject()));
        hosts.conn.pushToTopic("r1", ConnServer.message("s.m", "r1", "live.c.fnsa", new JSONObject().put("n", 1)));
        assertTrue(DartSide.waitFor(() -> heard.has("live.c.fnsa") && heard.has("live.c.all")));
        assertFalse(heard.has("live.c.other"));
        assertEquals(1, heard.items.stream().filter(i -> i.type.equals("live.c.fnsa")).findFirst().get().body
                .getAsJsonObject().get("n").getAsInt());

        room().leaveRoom(new ConnMessageEntity.LeaveRoomEntity(UID, OTHER, "r1"), null);
        // Leaving reports the destroyed room once to each registered listener.
        assertEquals(Collections.singletonList("r1"), heard.destroyed);
        // The listener is not registered again, yet it hears pushes of the next room.
        enter("r3", OTHER);
        hosts.conn.pushToTopic("r3", ConnServer.message("s.m", "r3", "live.c.afnpa", new JSONObject()));
        assertTrue(DartSide.waitFor(() -> heard.has("live.c.afnpa")));
        room().unRegisterRoomConnection(heard);
    }

    @Test
    public void aBusinessMessageGoesToTheRoomWithItsCallbackAndOutsideARoomItFails() throws Exception {
        Outcome<Object> outside = new Outcome<>();
        // Outside any room the send fails with code -1 without the message going up.
        room().sendConnectionMessage("c.asr", new BaseDataEntity(), outside);
        assertEquals(-1, (int) outside.await().code);

        Heard heard = new Heard();
        room().registerRoomConnection(heard);
        enter("r1", OTHER);
        Outcome<Object> sent = new Outcome<>();
        BaseDataEntity<String> body = new BaseDataEntity<>();
        body.extra = "status";
        room().sendConnectionMessage("c.asr", body, sent);
        assertNull(sent.await().code);
        // The server's answer comes to onSuccess as the reply; err 0 in its b part marks
        // acceptance.
        assertEquals(0, sent.reply.getJSONObject("b").getInt("err"));
        assertTrue(DartSide.waitFor(() -> heard.has("c.asr")));
        // The last message the server received is this upload; its liveid is r1, taken from the
        // current room, as the caller never passed one.
        JSONObject up = hosts.conn.received().get(hosts.conn.received().size() - 1);
        assertEquals("r1", up.getString("liveid"));
        assertEquals("status", up.getJSONObject("bd").getString("extra"));
        room().unRegisterRoomConnection(heard);
    }

    @Test
    public void roomInfoComesFromTheServer() throws Exception {
        // The room is opened on the server with OTHER as creator and a title, so the fetched info
        // can be compared field by field.
        RoomConn.open("r1", OTHER, "Evening show");
        enter("r1", OTHER);
        Outcome<LiveRoomEntity> info = new Outcome<>();
        management().fetchRoomInfo(new GetRoomAllInfoParam(UID, OTHER, "r1"), LiveRoomEntity.class, info);
        assertNull(info.await().code);
        assertEquals("Evening show", info.data.liveInfo.title);
        assertEquals(OTHER, info.data.roomInfo.createUid);
        assertEquals("r1", info.data.roomInfo.roomId);
    }

    @Test
    public void forbidTalkAndLiftItWithTheirPushesAndTheForbiddenList() throws Exception {
        List<Object[]> pushes = Collections.synchronizedList(new ArrayList<>());
        management().registerForbidTalkConnListener(new ForbidConnListener<Object>() {
            @Override
            public void onNewData(boolean isOnlyJustForMe, ForbidTalkConnEntity<Object> entity) {
                pushes.add(new Object[]{isOnlyJustForMe, entity.uid, entity.opType});
            }

            @Override
            public void onError(NvwaError error) {
            }
        });
        // UID enters r1 as its creator, which allows it to forbid and lift; OTHER then joins as a
        // plain member.
        enter("r1", UID);
        RoomConn.send(OTHER, message("c.jr", "r1", new JSONObject().put("first", 1)));
        ConnMessageEntity.ForbidParamEntity<String> param = new ConnMessageEntity.ForbidParamEntity<>(OTHER, UID, "r1");
        // Both values go out with the request; extra comes back in the result, as the check for
        // "mine" shows.
        param.time = 60;
        param.extra = "mine";
        Outcome<ForbidTalkResultEntity> forbid = new Outcome<>();
        management().forbidTalk(param, ForbidTalkResultEntity.class, forbid);
        assertTrue(DartSide.waitFor(() -> forbid.data != null));
        assertEquals(1, forbid.data.opType);
        assertEquals("mine", forbid.data.extra);
        assertTrue(DartSide.waitFor(() -> pushes.size() == 1));
        // OTHER is the one forbidden and UID is not, so the push comes with isOnlyJustForMe false
        // and opType 1.
        assertEquals(List.of(false, OTHER, 1), List.of(pushes.get(0)));
        // While forbidden, a chat line from OTHER is refused by the room server with err
        // FORBIDDEN.
        assertEquals(RoomConn.FORBIDDEN, RoomConn.send(OTHER, message("c.ch", "r1", new JSONObject().put("content", "hi")))
                .getJSONObject("b").getInt("err"));
        assertEquals(List.of(OTHER), forbiddenList("r1"));

        Outcome<ForbidTalkResultEntity> lift = new Outcome<>();
        management().unForbidTalk(new ConnMessageEntity.ForbidParamEntity(OTHER, UID, "r1"), ForbidTalkResultEntity.class, lift);
        assertTrue(DartSide.waitFor(() -> lift.data != null && pushes.size() == 2));
        // Lifting is opType 2, against 1 for forbidding.
        assertEquals(2, lift.data.opType);
        assertEquals(List.of(), forbiddenList("r1"));

        // In the next room the listener still hears; forbidden itself, the user also gets the push to it alone.
        room().leaveRoom(new ConnMessageEntity.LeaveRoomEntity(UID, UID, "r1"), null);
        enter("r2", OTHER);
        RoomConn.send(OTHER, message("c.cf", "r2", new JSONObject().put("uid", UID).put("op_type", 1)));
        // A single forbid of UID yields two pushes here, on top of the earlier two: one for the
        // room and one for UID alone, 2 + 2 = 4.
        assertTrue(DartSide.waitFor(() -> pushes.size() == 4));
        assertTrue(pushes.stream().anyMatch(p -> p[0].equals(true) && p[1].equals(UID)));
    }

    /**
     * Waits for data only; an error result leaves data null and ends in a failed wait rather than
     * a returned list.
     */
    private List<Long> forbiddenList(String roomId) {
        Outcome<ForbidUserLists> list = new Outcome<>();
        management().getForbidUsers(roomId, ForbidUserLists.class, list);
        assertTrue(DartSide.waitFor(() -> list.data != null));
        return list.data.forbidList;
    }

    @Test
    public void kickOutAndUndoWithTheirPushesAndOnlyAManagerMayKick() throws Exception {
        List<Object[]> pushes = Collections.synchronizedList(new ArrayList<>());
        management().registerKickOutConnListener(new KickOutConnListener<Object>() {
            @Override
            public void onNewData(boolean isOnlyJustForMe, KickOutConnEntity<Object> entity) {
                pushes.add(new Object[]{isOnlyJustForMe, entity.uid, entity.opType});
            }

            @Override
            public void onError(NvwaError error) {
            }
        });
        // As the creator of r1, UID may kick; OTHER joins as a member to be kicked.
        enter("r1", UID);
        RoomConn.send(OTHER, message("c.jr", "r1", new JSONObject().put("first", 1)));
        Outcome<KickOutResultEntity> kick = new Outcome<>();
        management().kickOut(new ConnMessageEntity.KickOutParamEntity(OTHER, UID, "r1"), KickOutResultEntity.class, kick);
        assertTrue(DartSide.waitFor(() -> kick.data != null && pushes.size() == 1));
        assertEquals(OTHER, kick.data.uid);
        assertEquals(List.of(false, OTHER, 1), List.of(pushes.get(0)));
        // A kicked user trying to rejoin is refused with err KICKED_OUT.
        assertEquals(RoomConn.KICKED_OUT, RoomConn.send(OTHER, message("c.jr", "r1", new JSONObject())).getJSONObject("b").getInt("err"));

        Outcome<KickOutResultEntity> undo = new Outcome<>();
        management().unKickOut(new ConnMessageEntity.KickOutParamEntity(OTHER, UID, "r1"), KickOutResultEntity.class, undo);
        assertTrue(DartSide.waitFor(() -> undo.data != null && pushes.size() == 2));
        // After the undo the same rejoin is accepted with err 0.
        assertEquals(0, RoomConn.send(OTHER, message("c.jr", "r1", new JSONObject())).getJSONObject("b").getInt("err"));

        room().leaveRoom(new ConnMessageEntity.LeaveRoomEntity(UID, UID, "r1"), null);
        // In r2 OTHER is the creator, so UID has no management right there.
        enter("r2", OTHER);
        Outcome<KickOutResultEntity> refused = new Outcome<>();
        management().kickOut(new ConnMessageEntity.KickOutParamEntity(3003, UID, "r2"), KickOutResultEntity.class, refused);
        // The refusal reaches the callback as a code through onFail or onError, equal to
        // RoomConn.NO_PERMISSION.
        assertEquals(RoomConn.NO_PERMISSION, (int) refused.await().code);
    }

    @Test
    public void setAndCancelAnAdministratorWithTheirPushesAndTheList() throws Exception {
        List<String> lines = Collections.synchronizedList(new ArrayList<>());
        management().registerAdministratorsConnListener(new SetUpAdministratorsConnListener<Object>() {
            @Override
            public void onNewData(boolean isOnlyJustForMe, SetUpAdministratorsConnEntity<Object> entity) {
                lines.add(isOnlyJustForMe + " " + entity.message.context);
            }

            @Override
            public void onError(NvwaError error) {
            }
        });
        enter("r1", UID);
        Outcome<SetUpAdministratorsResultEntity> set = new Outcome<>();
        management().setUpAdministrator(new ConnMessageEntity.SetUpAdministratorParamEntity(OTHER, UID, "r1"),
                SetUpAdministratorsResultEntity.class, set);
        assertTrue(DartSide.waitFor(() -> set.data != null && lines.size() == 1));
        // The push text names OTHER's uid, 2002; false because the push is not for UID alone.
        assertEquals("false 2002 is an administrator now", lines.get(0));
        assertEquals(List.of(OTHER), administrators("r1"));

        Outcome<SetUpAdministratorsResultEntity> cancel = new Outcome<>();
        management().cancelAdministrator(new ConnMessageEntity.SetUpAdministratorParamEntity(OTHER, UID, "r1"),
                SetUpAdministratorsResultEntity.class, cancel);
        assertTrue(DartSide.waitFor(() -> cancel.data != null && lines.size() == 2));
        assertEquals(List.of(), administrators("r1"));

        Outcome<AdministratorLists> unknown = new Outcome<>();
        management().getAdministrators("nowhere", AdministratorLists.class, unknown);
        // A room the server does not know gives error code 404 instead of an empty list.
        assertEquals(404, (int) unknown.await().code);
    }

    /**
     * Like forbiddenList: waits for the list and returns it, failing on timeout if no data
     * arrives.
     */
    private List<Long> administrators(String roomId) {
        Outcome<AdministratorLists> list = new Outcome<>();
        management().getAdministrators(roomId, AdministratorLists.class, list);
        assertTrue(DartSide.waitFor(() -> list.data != null));
        return list.data.administratorList;
    }
}
