/*
 * Exercises the public-chat service end to end over a live room connection. Each test starts the
 * hosts and connects UID through RoomTest.launchAndConnect, registers listeners on PubChatsService
 * and calls subcribe, then enters a room. It then has the connection server relay or push messages
 * and polls the listeners' records with DartSide.waitFor. The listeners run off the test thread,
 * so they write into a ConcurrentHashMap or synchronized lists. Teardown unsubscribes, then leaves
 * the current room and stops everything.
 */
package com.obronix.common.pubchats;

import static standin.DartSide.pause;
import static com.obronix.common.roomcomponent.RoomTest.OTHER;
import static com.obronix.common.roomcomponent.RoomTest.UID;
import static com.obronix.common.roomcomponent.RoomTest.enter;
import static com.obronix.common.roomcomponent.RoomTest.message;
import static com.obronix.common.roomcomponent.RoomTest.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obronix.common.pubchats.api.PubChatsService;
import com.obronix.common.pubchats.api.entity.PublicMessageEntity;
import com.obronix.common.pubchats.msgcenter.ChatMsgCenterManager;
import com.obronix.common.roomcomponent.RoomTest;
import com.obronix.common.roomcomponent.api.ConnMessageEntity;
import com.wellara.core.framework.CoreFramework;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.ConnServer;
import standin.DartSide;
import standin.Hosts;
import standin.RoomConn;

@RunWith(RobolectricTestRunner.class)
public class PubChatsTest {

    /**
     * Replaced by launch before every test; hosts.conn is the connection server used to push to
     * one user or to a room's topic.
     */
    private Hosts hosts;
    /** What each listener got last, by the message type it listens to. */
    private final Map<String, Object> got = new ConcurrentHashMap<>();

    @Before
    public void launch() throws Exception {
        hosts = RoomTest.launchAndConnect();
    }

    @After
    public void stop() {
        // Runs before leaveAndStop, so the service is unsubscribed while the room and connection
        // are still up.
        chats().unSubcribe();
        RoomTest.leaveAndStop(hosts);
    }

    /**
     * Looked up anew on each call from the process-wide CoreFramework instance rather than cached
     * in a field.
     */
    private static PubChatsService chats() {
        return CoreFramework.getInstance().getService(PubChatsService.class);
    }

    /**
     * Sends to every member subscribed to the room's topic; type is passed as both the first and
     * the third argument of ConnServer.message, as the direct cr.sys pushes below also do.
     */
    private void toRoom(String roomId, String type, JSONObject body) throws Exception {
        hosts.conn.pushToTopic(roomId, ConnServer.message(type, roomId, type, body));
    }

    /**
     * Only nick and content are set; the test later expects the delivered line to carry UID as its
     * uid, so the sender is filled in by the service.
     */
    private static PublicMessageEntity line(String content) {
        PublicMessageEntity line = new PublicMessageEntity();
        line.nick = "Al";
        line.content = content;
        return line;
    }

    @Test
    public void eachOfTheThirteenKindsReachesItsListenerFromTheCurrentRoomOnly() throws Exception {
        // The room and its history exist on the server before any listener is registered. UID
        // opens r1 and OTHER joins and chats "earlier", which the history listener must report as
        // the first of e.msgs.
        RoomConn.open("r1", UID, "show");
        RoomConn.send(OTHER, message("c.jr", "r1", new JSONObject().put("first", 1)));
        RoomConn.send(OTHER, message("c.ch", "r1", new JSONObject().put("nick", "Bo").put("content", "earlier")));

        PubChatsService chats = chats();
        chats.initOptions();
        chats.registerBarrageMsgListener(e -> got.put("cr.br", e.content));
        chats.registerBusinessTipsListener(e -> got.put("cr.ch.rich", e.link));
        chats.registerForbidVoiceListener(e -> got.put("c.cf", e.uid));
        chats.registerGiftRoomListener(e -> got.put("c.sg.pub", e.giftName + " x" + e.count));
        chats.registerHisPubChatsListener(e -> got.put("cr.pubs", e.msgs.get(0).content));
        chats.registerJRSysListener(e -> got.put("c.sm.jr", e.uid));
        chats.registerKickOutListener(e -> got.put("c.kick", e.content));
        chats.registerLightUpMsgListener(e -> got.put("cr.lk", e.count));
        chats.registerPublicChatListener(e -> got.put("cr.pub", e.nick + ": " + e.content));
        // merge rather than put: if the r9 push also got through, the value would become "other
        // room|to all" and the equality check below would fail.
        chats.registerSysMsgListener(e -> got.merge("cr.sys", e.content, (a, b) -> a + "|" + b));
        chats.registerTakeMicrophoneListener(e -> got.put("live.linkmic.chat", e.slotId));
        chats.registerEnterRoomListener(e -> got.put("c.welcome", e.nick));
        chats.registerVisitorEnterRoomListener(e -> got.put("c.visitor.welcome", e.nick));
        // Subscribes only after all thirteen listeners are registered.
        chats.subcribe();

        // Entering as the room's own creator is what later lets UID send the c.cf and c.kick
        // operations about OTHER.
        enter("r1", UID);
        RoomConn.send(OTHER, message("c.ch", "r1", new JSONObject().put("nick", "Bo").put("content", "hello")));
        RoomConn.send(UID, message("c.cf", "r1", new JSONObject().put("uid", OTHER).put("op_type", 1)));
        RoomConn.send(UID, message("c.kick", "r1", new JSONObject().put("uid", OTHER).put("op_type", 1)));
        // Pushed straight to UID with liveid r9, not the current room r1, so it must be dropped.
        hosts.conn.push(UID, ConnServer.message("cr.sys", "r9", "cr.sys", new JSONObject().put("content", "other room")));
        toRoom("r1", "cr.br", new JSONObject().put("content", "wow"));
        toRoom("r1", "cr.ch.rich", new JSONObject().put("link", "https://tips"));
        toRoom("r1", "c.sg.pub", new JSONObject().put("gift_name", "rose").put("count", 3));
        toRoom("r1", "cr.lk", new JSONObject().put("count", 9));
        toRoom("r1", "live.linkmic.chat", new JSONObject().put("slot_id", 2));
        toRoom("r1", "c.welcome", new JSONObject().put("nick", "Cy"));
        toRoom("r1", "c.visitor.welcome", new JSONObject().put("nick", "guest"));
        // liveid "0" is not a room: such a push reaches the user whatever room it is in.
        hosts.conn.push(UID, ConnServer.message("cr.sys", "0", "cr.sys", new JSONObject().put("content", "to all")));

        // Thirteen keys means each listener fired at least once. The message shows what did arrive
        // when the wait times out.
        assertTrue(got.toString(), DartSide.waitFor(() -> got.size() == 13));
        assertEquals("wow", got.get("cr.br"));
        assertEquals("https://tips", got.get("cr.ch.rich"));
        assertEquals(OTHER, got.get("c.cf"));
        assertEquals("rose x3", got.get("c.sg.pub"));
        assertEquals("earlier", got.get("cr.pubs"));
        assertEquals(UID, got.get("c.sm.jr"));
        assertEquals(OTHER + " was kicked out", got.get("c.kick"));
        assertEquals(9, got.get("cr.lk"));
        assertEquals("Bo: hello", got.get("cr.pub"));
        assertEquals("to all", got.get("cr.sys"));
        assertEquals(2, got.get("live.linkmic.chat"));
        assertEquals("Cy", got.get("c.welcome"));
        assertEquals("guest", got.get("c.visitor.welcome"));
    }

    @Test
    public void pacedKindsComeOneByOneInOrder() throws Exception {
        List<Object[]> lines = Collections.synchronizedList(new ArrayList<>());
        List<Long> welcomes = Collections.synchronizedList(new ArrayList<>());
        // Chat-line pacing is turned on through the options before subscribing; the welcome
        // listener's pacing rests on the true passed at its registration.
        chats().initOptions().setIsDelayChatSpeed(true);
        chats().registerPublicChatListener(e -> lines.add(new Object[]{e.content, System.currentTimeMillis()}));
        chats().registerEnterRoomListener(e -> welcomes.add(System.currentTimeMillis()), true);
        chats().subcribe();
        enter("r1", OTHER);
        // Every bound is counted from this one time: line i must arrive at least 160 × (i + 1) ms
        // later (160, 320, 480), welcome j at least 1300 × (j + 1) ms (1300, 2600).
        long sent = System.currentTimeMillis();
        for (String content : new String[]{"one", "two", "three"}) {
            toRoom("r1", "cr.pub", new JSONObject().put("content", content));
        }
        // Empty bodies are enough, as only the arrival time of a welcome is recorded.
        toRoom("r1", "c.welcome", new JSONObject());
        toRoom("r1", "c.welcome", new JSONObject());

        assertTrue(DartSide.waitFor(() -> lines.size() == 3 && welcomes.size() == 2));
        // Each is due one interval (160 ms for lines, 1300 ms for welcomes) after the one before,
        // the first one interval after it came: counted from the sending, as a late delivery of
        // the one before does not hide the pace.
        for (int i = 0; i < 3; i++) {
            assertEquals(new String[]{"one", "two", "three"}[i], lines.get(i)[0]);
            assertTrue((long) lines.get(i)[1] - sent >= 160 * (i + 1));
        }
        assertTrue(welcomes.get(0) - sent >= 1300);
        assertTrue(welcomes.get(1) - sent >= 2600);
    }

    @Test
    public void aChatLineGoesToTheRoomUnlessTheUserIsOutsideOrForbidden() throws Exception {
        List<String> lines = Collections.synchronizedList(new ArrayList<>());
        chats().registerPublicChatListener(e -> lines.add(e.uid + " " + e.nick + ": " + e.content));
        chats().subcribe();
        // Sent before any room is entered; the last assertion checks the server never received it.
        chats().sendPubLicChat(line("too early"));

        enter("r1", OTHER);
        chats().sendPubLicChat(line("hi"));
        assertTrue(DartSide.waitFor(() -> lines.size() == 1));
        assertEquals(UID + " Al: hi", lines.get(0));

        // OTHER, the room's creator, forbids UID (op_type 1); UID's later line must still reach
        // the server but not come back to the listener.
        RoomConn.send(OTHER, message("c.cf", "r1", new JSONObject().put("uid", UID).put("op_type", 1)));
        chats().sendPubLicChat(line("still here"));
        assertTrue(DartSide.waitFor(() -> hosts.conn.received().toString().contains("still here")));
        // Leaves time for any echo of "still here" to land first, so the check that the second
        // line is OTHER's "after" proves no echo came.
        pause(300);
        RoomConn.send(OTHER, message("c.jr", "r1", new JSONObject()));
        RoomConn.send(OTHER, message("c.ch", "r1", new JSONObject().put("nick", "Bo").put("content", "after")));
        assertTrue(DartSide.waitFor(() -> lines.size() == 2));
        assertEquals(OTHER + " Bo: after", lines.get(1));
        assertFalse(hosts.conn.received().toString().contains("too early"));
    }

    @Test
    public void afterLeavingThePushesOfTheOldRoomAreIgnored() throws Exception {
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        chats().registerSysMsgListener(e -> got.add(e.content));
        chats().subcribe();
        enter("r1", OTHER);
        // The null callback means the leave is not awaited before the next pushes.
        room().leaveRoom(new ConnMessageEntity.LeaveRoomEntity(UID, OTHER, "r1"), null);
        hosts.conn.push(UID, ConnServer.message("cr.sys", "r1", "cr.sys", new JSONObject().put("content", "old room")));
        hosts.conn.push(UID, ConnServer.message("cr.sys", "0", "cr.sys", new JSONObject().put("content", "to all")));
        assertTrue(DartSide.waitFor(() -> got.contains("to all")));
        // "old room" was pushed before "to all", so once "to all" is there a delivered "old room"
        // would already be in the list.
        assertEquals(List.of("to all"), got);
    }

    @Test
    public void aTestMessageThatIsNotJsonIsDropped() {
        // No assertion: the test passes as long as neither an empty nor a malformed string throws.
        ChatMsgCenterManager.getInstance().sendTestMsg("");
        ChatMsgCenterManager.getInstance().sendTestMsg("{not json");
    }
}
