/*
 * Tests the audience side of the livesdk_plugin channel against another user's live. Before each
 * test, LiveCalls.launch brings up the servers and the app, and othersLive starts user 3003's live
 * with three seats. After each test the app leaves the room and everything stops. The tests join
 * through audienceJoinRoom, then check several things: playback, the room stored in
 * LiveCommonStorage, membership on the connection server, anchor and live-status callbacks to
 * Dart, player events, and playback after the live moves.
 */
package com.obronix.commom.livesdk_plugin;

import static com.obronix.commom.livesdk_plugin.LiveCalls.ME;
import static com.obronix.commom.livesdk_plugin.LiveCalls.act;
import static com.obronix.commom.livesdk_plugin.LiveCalls.args;
import static com.obronix.commom.livesdk_plugin.LiveCalls.awaitToDart;
import static com.obronix.commom.livesdk_plugin.LiveCalls.data;
import static com.obronix.commom.livesdk_plugin.LiveCalls.join;
import static com.obronix.commom.livesdk_plugin.LiveCalls.live;
import static com.obronix.commom.livesdk_plugin.LiveCalls.othersLive;
import static com.obronix.commom.livesdk_plugin.LiveCalls.player;
import static com.obronix.commom.livesdk_plugin.LiveCalls.reply;
import static com.obronix.commom.livesdk_plugin.LiveCalls.toDart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.quavatro.meelivevideo.VideoPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DartSide;
import standin.Hosts;

/** The audience's jobs on channel livesdk_plugin, in the live of user 3003. */
@RunWith(RobolectricTestRunner.class)
public class AudienceChannelTest {

    static final long ANCHOR = 3003;

    Hosts hosts;
    String id;

    @Before
    public void launch() throws Exception {
        hosts = LiveCalls.launch();
        id = othersLive(ANCHOR, 3);
    }

    @After
    public void stop() {
        // Runs after every test, including one that already left, before the hosts stop.
        DartSide.call(LiveCalls.CHANNEL, "audienceLeaveRoom", args("uid", ME, "create_id", (int) ANCHOR, "room_id", id));
        LiveCalls.stop(hosts);
    }

    @Test
    public void joinPlaysTheRoomsStreamAndLeaveStopsIt() throws Exception {
        JSONObject joined = join(id, ANCHOR, null, "");
        assertTrue(joined.has("texture_id"));
        assertEquals(id, joined.getJSONObject("live_info").getString("live_id"));
        // An empty pull_url means the player must be on the live's first pull address.
        assertNotNull(player(live(id).pullAddr(0)));
        assertEquals(id, LiveCommonStorage.getLiveId());
        assertEquals(ANCHOR, LiveCommonStorage.getCreatorId());
        assertTrue(hosts.conn.members(id).contains((long) ME));

        JSONObject left = data(reply("audienceLeaveRoom", args("uid", ME, "create_id", (int) ANCHOR, "room_id", id)));
        assertEquals(0, left.getJSONObject("b").getInt("err"));
        assertNull(player(live(id).pullAddr(0)));
        // Removal from the connection server's members happens later, so the test polls for it
        // instead of asserting at once.
        assertTrue(DartSide.waitFor(() -> !hosts.conn.members(id).contains((long) ME)));
    }

    @Test
    public void aJoinWithAPullAddressPlaysItAtOnceAndStillAnswersWithTheRoom() throws Exception {
        // Clearing the stored id first makes the assertion on the stored live id prove that this
        // join wrote it.
        LiveCommonStorage.setLiveId(null);
        JSONObject joined = join(id, ANCHOR, null, "rtmp://cdn.test/given");
        assertEquals(id, joined.getJSONObject("room_info").getString("room_id"));
        assertNotNull(player("rtmp://cdn.test/given"));
        // With a pull address given, nothing plays the backend's own first address.
        assertNull(player(live(id).pullAddr(0)));
        assertEquals(id, LiveCommonStorage.getLiveId());
    }

    @Test
    public void theAnchorsStateAndTheLivesStatusReachDart() throws Exception {
        join(id, ANCHOR, null, "");
        // Traced by the assertions: anchor status 1 gives an anchor-state call with status 1 and a
        // first live-status call with status 2. Anchor status 2 then gives live status 1, and
        // stopping the live gives live status 2 again.
        act("c.asr", ANCHOR, "liveid", id, "status", 1);
        assertEquals(1, data(awaitToDart("registerAnchorStateChangedCallback", 1)).getInt("status"));
        assertEquals(2, data(awaitToDart("registerLiveStatusChangedCallback", 1)).getInt("status"));
        act("c.asr", ANCHOR, "liveid", id, "status", 2);
        assertEquals(1, data(awaitToDart("registerLiveStatusChangedCallback", 2)).getInt("status"));
        act("MEDIA_LIVE_STOP_V2", ANCHOR, "live_id", id);
        assertEquals(2, data(awaitToDart("registerLiveStatusChangedCallback", 3)).getInt("status"));
        // Across the three events, exactly two anchor-state calls reach Dart.
        assertEquals(2, toDart("registerAnchorStateChangedCallback").size());
    }

    @Test
    public void playerEventsReachDartWithTheTexture() throws Exception {
        JSONObject joined = join(id, ANCHOR, null, "");
        VideoPlayer stream = player(live(id).pullAddr(0));
        // The decoded size is set before the event, so the second callback can carry width 720.
        stream.setDecodedVideoSize(720, 1280);
        stream.fireEvent(602);
        // Event 602 yields two callbacks: first eventCode 0 with the texture id the join returned,
        // then one with the size in extra.
        JSONObject first = data(awaitToDart("onStreamEventCallback", 1));
        assertEquals(0, first.getInt("eventCode"));
        assertEquals(joined.getLong("texture_id"), first.getLong("textureId"));
        JSONObject size = data(awaitToDart("onStreamEventCallback", 2));
        assertEquals(720, size.getJSONObject("extra").getInt("width"));
        // Raw event 5 reaches Dart as eventCode 1.
        stream.fireEvent(5);
        assertEquals(1, data(awaitToDart("onStreamEventCallback", 3)).getInt("eventCode"));
    }

    @Test
    public void aMovedLiveIsPlayedFromItsNewAddress() throws Exception {
        join(id, ANCHOR, null, "");
        VideoPlayer stream = player(live(id).pullAddr(0));
        act("move", 0, "live_id", id);
        // The same VideoPlayer object must end up on the live's new pull address, so the move
        // re-targets the existing player rather than making a new one.
        assertTrue(DartSide.waitFor(() -> player(live(id).pullAddr(0)) == stream));
        // With ?v=1 swapped for ?v=0 in the current address, no player is found still playing it.
        assertNull(player(live(id).pullAddr(0).replace("?v=1", "?v=0")));
    }
}
