/*
 * Tests link mic through the livesdk_plugin channel in two roles. As the anchor of their own link
 * live, the user takes applications, sends invitations, sees guests go on seats and kicks them. As
 * a guest of user 3003's live, the user pulls, applies for, accepts and leaves seats. Other users'
 * actions go to the backend through act and the user's own through reply. Results are read from
 * the backend's live record, the players and publishers, and the seat changes Dart heard. stop
 * makes the user leave 3003's live before the hosts go down.
 */
package com.obronix.common.linkmic;

import static com.obronix.commom.livesdk_plugin.LiveCalls.ME;
import static com.obronix.commom.livesdk_plugin.LiveCalls.act;
import static com.obronix.commom.livesdk_plugin.LiveCalls.args;
import static com.obronix.commom.livesdk_plugin.LiveCalls.awaitToDart;
import static com.obronix.commom.livesdk_plugin.LiveCalls.data;
import static com.obronix.commom.livesdk_plugin.LiveCalls.join;
import static com.obronix.commom.livesdk_plugin.LiveCalls.live;
import static com.obronix.commom.livesdk_plugin.LiveCalls.othersLive;
import static com.obronix.commom.livesdk_plugin.LiveCalls.player;
import static com.obronix.commom.livesdk_plugin.LiveCalls.publisher;
import static com.obronix.commom.livesdk_plugin.LiveCalls.reply;
import static com.obronix.commom.livesdk_plugin.LiveCalls.startLive;
import static com.obronix.commom.livesdk_plugin.LiveCalls.toDart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obronix.commom.livesdk_plugin.LiveCalls;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.DartSide;
import standin.Hosts;
import standin.LiveBackend;

/** Link mic through channel livesdk_plugin: the app's user as the anchor, then as a guest of 3003's live. */
@RunWith(RobolectricTestRunner.class)
public class LinkMicTest {

    /**
     * GUEST and OTHER act on the user's own live. ANCHOR owns the live the user joins as a guest
     * and is also invited in one anchor test.
     */
    static final long GUEST = 2002, ANCHOR = 3003, OTHER = 4004;
    /**
     * Slots 0 to 2; in a guest's view, slot 0 holds the anchor's stream.
     */
    static final List<Integer> SEATS = Arrays.asList(0, 1, 2);

    Hosts hosts;
    /**
     * The live of the running test, set by the test or by asGuest and read by stop; it stays null
     * in a test that never sets it.
     */
    String id;

    @Before
    public void launch() throws Exception {
        hosts = LiveCalls.launch();
    }

    @After
    public void stop() {
        // Only a live created by ANCHOR is left through audienceLeaveRoom; the user's own lives,
        // and tests that never set id, skip it.
        if (id != null && live(id).creator == ANCHOR) {
            DartSide.call(LiveCalls.CHANNEL, "audienceLeaveRoom", args("uid", ME, "create_id", (int) ANCHOR, "room_id", id));
        }
        LiveCalls.stop(hosts);
    }

    /** The seat changes Dart heard for that slot, in order: their "type". */
    static List<Object> seatTypes(int slot) {
        // Keeps only the calls whose slot_id equals slot and maps each to its type. For example,
        // slot 1 hearing 1 and then -1 gives [1, -1].
        return toDart("registerSeatsChangedMessageCallback").stream().map(call -> (Map<?, ?>) call.arguments)
                .filter(seat -> seat.get("slot_id").equals(slot)).map(seat -> seat.get("type")).collect(Collectors.toList());
    }

    static boolean heard(int slot, Object... types) {
        // The whole list must match, so a missing, extra or reordered change keeps this false
        // until the wait gives up.
        return DartSide.waitFor(() -> seatTypes(slot).equals(Arrays.asList(types)));
    }

    /** Joins 3003's live as its audience with three seats. */
    void asGuest() throws Exception {
        id = othersLive(ANCHOR, 3);
        join(id, ANCHOR, SEATS, "");
    }

    @Test
    public void anAnchorsSeatsPullWhoComesOnTheirLinkAddress() throws Exception {
        id = startLive("link-video", SEATS);
        act("MEDIA_LINK_MIC_START_IMMEDIATE", GUEST, "live_id", id, "slot_id", 1);
        assertTrue(heard(1, 1));
        assertNotNull(player("rtmp://link.live.test/live/" + id + "-1"));
    }

    @Test
    public void anApplicationReachesTheAnchorWhoAllowsOrRefusesIt() throws Exception {
        id = startLive("link-video", SEATS);
        act("MEDIA_LINK_MIC_APPLY", GUEST, "live_id", id, "slot_id", 1);
        // The application reaches Dart with the applicant and the slot it asked for, and
        // queryApplyList then lists GUEST first.
        JSONObject applied = data(awaitToDart("registerJoinAnchorMessageCallback", 1));
        assertEquals(GUEST, applied.getLong("link_uid"));
        assertEquals(1, applied.getInt("slot_id"));
        JSONObject page = data(reply("queryApplyList", args("page_token", "", "slot_ids", "1", "live_id", id, "page_size", 10)));
        assertEquals(GUEST, page.getJSONArray("apply_list").getJSONObject(0).getLong("uid"));
        // Accepting puts GUEST in seat 1 of the backend record, and Dart hears type 1 on that
        // slot.
        assertEquals(0, reply("acceptJoinAnchor", args("slot_id", 1, "link_uid", (int) GUEST, "live_id", id)).get("dm_error"));
        assertEquals(Long.valueOf(GUEST), live(id).seats.get(1));
        assertTrue(heard(1, 1));

        act("MEDIA_LINK_MIC_APPLY", OTHER, "live_id", id, "slot_id", 2);
        assertEquals(0, reply("rejectJoinAnchor", args("slot_id", 2, "link_uid", (int) OTHER, "live_id", id)).get("dm_error"));
        // Rejecting removes OTHER's application, so a later accept finds nothing pending and the
        // server's NOTHING_PENDING comes back as dm_error.
        assertTrue(live(id).applications.isEmpty());
        // The server's refusal comes back as the reply's code.
        Map<?, ?> again = reply("acceptJoinAnchor", args("slot_id", 2, "link_uid", (int) OTHER, "live_id", id));
        assertEquals(LiveBackend.NOTHING_PENDING, again.get("dm_error"));
    }

    @Test
    public void anInvitationIsAcceptedOrRefusedAndTheAnchorIsTold() throws Exception {
        id = startLive("link-video", SEATS);
        reply("inviteJoinAnchor", args("live_id", id, "slot_id", 2, "invitee_id", (int) ANCHOR, "source", "list"));
        // The backend keeps invitations by invitee, here ANCHOR for slot 2.
        assertEquals(Integer.valueOf(2), live(id).invitations.get(ANCHOR));
        act("MEDIA_LINK_MIC_INVITE_ACCEPT", ANCHOR, "live_id", id, "slot_id", 2);
        assertEquals(ANCHOR, data(awaitToDart("registerAudienceAcceptMessageCallback", 1)).getLong("invitee_uid"));
        assertTrue(heard(2, 1));

        reply("inviteJoinAnchor", args("live_id", id, "slot_id", 1, "invitee_id", (int) OTHER, "source", "list"));
        act("MEDIA_LINK_MIC_INVITE_REFUSED", OTHER, "live_id", id, "slot_id", 1);
        // The refusal goes to its own callback; the accept callback still holds only the one call
        // from ANCHOR.
        assertEquals(OTHER, data(awaitToDart("registerAudienceRejectMessageCallback", 1)).getLong("invitee_uid"));
        assertEquals(1, toDart("registerAudienceAcceptMessageCallback").size());
    }

    @Test
    public void theAnchorListsTheLinksAndKicksOneOff() throws Exception {
        id = startLive("link-video", SEATS);
        act("MEDIA_LINK_MIC_START_IMMEDIATE", GUEST, "live_id", id, "slot_id", 1);
        assertTrue(heard(1, 1));
        // with_anchor 1 lists both the anchor and GUEST, two entries; with_anchor 0 lists GUEST
        // alone.
        assertEquals(2, data(reply("fetchJoinAnchorList", args("with_anchor", 1, "live_id", id))).getJSONArray("link_mic_infos").length());
        JSONObject links = data(reply("fetchJoinAnchorList", args("with_anchor", 0, "live_id", id)));
        assertEquals(GUEST, links.getJSONArray("link_mic_infos").getJSONObject(0).getLong("uid"));

        // Kicking empties seat 1, Dart hears -1 after the earlier 1, and the player on that link
        // address is gone.
        reply("kickOutLink", args("slot_id", 1, "uid", (int) GUEST, "live_id", id));
        assertNull(live(id).seats.get(1));
        assertTrue(heard(1, 1, -1));
        assertNull(player("rtmp://link.live.test/live/" + id + "-1"));
    }

    @Test
    public void aGuestsSeatsPullTheAnchorIntoATexture() throws Exception {
        asGuest();
        // As a guest, the first seat change is slot 0 with type 1: the anchor's stream, shown in a
        // texture whose id is above 0.
        Map<?, ?> seat = awaitToDart("registerSeatsChangedMessageCallback", 1);
        assertEquals(0, seat.get("slot_id"));
        assertEquals(1, seat.get("type"));
        assertTrue((Long) seat.get("texture_id") > 0);
        // The uid inside stream_info arrives as a double, so ANCHOR is compared as one.
        assertEquals((double) ANCHOR, ((Map<?, ?>) seat.get("stream_info")).get("uid"));
        assertNotNull(player(live(id).pullAddr(0)));
    }

    @Test
    public void anAllowedApplicantPushesOnItsSeatAndSendsItsHeartbeat() throws Exception {
        asGuest();
        // The application is stored on the backend under the user's id, with slot 1.
        reply("requestJoinAnchor", args("live_id", id, "slot_id", 1));
        assertEquals(Integer.valueOf(1), live(id).applications.get((long) ME));
        act("MEDIA_LINK_MIC_APPLY_ALLOW", ANCHOR, "live_id", id, "slot_id", 1, "link_uid", ME);
        assertEquals(1, data(awaitToDart("registerAnchorAcceptMessageCallback", 1)).getInt("slot_id"));
        // On the user's own seat, Dart hears type 3, not the 1 heard for seats held by others.
        assertTrue(heard(1, 3));
        // The first event 4096 on the seat's push sends a heartbeat that the backend counts for
        // slot 1.
        publisher(live(id).pushAddr(1)).fireEvent(4096);
        assertTrue(DartSide.waitFor(() -> live(id).heartbeats.getOrDefault(1, 0) == 1));
        // On a seat, the others are pulled from their link addresses.
        assertTrue(DartSide.waitFor(() -> player("rtmp://link.live.test/live/" + id + "-0") != null));

        reply("requestJoinAnchor", args("live_id", id, "slot_id", 2));
        // Refusing this second application reaches the reject callback with slot 2.
        act("MEDIA_LINK_MIC_APPLY_REFUSED", ANCHOR, "live_id", id, "slot_id", 2, "link_uid", ME);
        assertEquals(2, data(awaitToDart("registerAnchorRejectMessageCallback", 1)).getInt("slot_id"));
    }

    @Test
    public void anInvitedGuestAcceptsIsKickedOffAndRefusesTheNext() throws Exception {
        asGuest();
        act("MEDIA_LINK_MIC_INVITE", ANCHOR, "live_id", id, "slot_id", 2, "invitee_uid", ME, "source", "list");
        assertEquals(ANCHOR, data(awaitToDart("registerJoinAnchorInvitationMessageCallback", 1)).getLong("inviter_id"));
        // Accepting the invitation answers with the backend's push address for seat 2, and a
        // publisher starts on it.
        JSONObject accepted = data(reply("acceptJoinAnchorInvitation", args("live_id", id, "slot_id", 2)));
        assertEquals(live(id).pushAddr(2), accepted.getString("publish_addr"));
        String push = live(id).pushAddr(2);
        assertNotNull(publisher(push));

        // The kick reaches Dart's kick callback, seat 2 goes from 3 to -1, and the publisher on
        // its push address stops.
        act("MEDIA_LINK_MIC_KICK", ANCHOR, "live_id", id, "slot_id", 2, "link_uid", ME);
        awaitToDart("registerKickoutCallback", 1);
        assertTrue(heard(2, 3, -1));
        assertNull(publisher(push));

        act("MEDIA_LINK_MIC_INVITE", ANCHOR, "live_id", id, "slot_id", 2, "invitee_uid", ME, "source", "list");
        awaitToDart("registerJoinAnchorInvitationMessageCallback", 2);
        // A second invitation is refused with dm_error 0, after which the backend holds no
        // invitations.
        assertEquals(0, reply("rejectJoinAnchorInvitation", args("slot_id", 2, "live_id", id, "invitee_id", (int) ANCHOR)).get("dm_error"));
        assertTrue(live(id).invitations.isEmpty());
    }

    @Test
    public void aGuestGoesOnASeatDirectlyAndLeavesIt() throws Exception {
        asGuest();
        // joinAnchor puts the user on slot 1 with no application. quitJoinAnchor then empties the
        // seat and stops its publisher, so Dart hears 3 and then -1.
        JSONObject joined = data(reply("joinAnchor", args("live_id", id, "slot_id", 1)));
        assertEquals(1, joined.getInt("slot_id"));
        String push = live(id).pushAddr(1);
        assertNotNull(publisher(push));
        assertEquals(0, reply("quitJoinAnchor", args("live_id", id, "slot_id", 1)).get("dm_error"));
        assertNull(live(id).seats.get(1));
        assertNull(publisher(push));
        assertTrue(heard(1, 3, -1));
    }

    @Test
    public void seatChangesArePulledAndAPausedLiveReleasesThenRestoresTheSeats() throws Exception {
        asGuest();
        assertTrue(heard(0, 1));
        act("MEDIA_LINK_MIC_START_IMMEDIATE", GUEST, "live_id", id, "slot_id", 2);
        assertTrue(heard(2, 1));
        // c.asr with status 1 from the anchor releases the pulled seats, and Dart hears -1 on
        // slots 0 and 2. Status 2 brings slot 0 back with a new 1 and a player on its pull
        // address.
        act("c.asr", ANCHOR, "liveid", id, "status", 1);
        assertTrue(heard(0, 1, -1));
        assertTrue(heard(2, 1, -1));
        act("c.asr", ANCHOR, "liveid", id, "status", 2);
        assertTrue(heard(0, 1, -1, 1));
        assertNotNull(player(live(id).pullAddr(0)));
    }

    @Test
    public void aMovedLivesSeatsSwitchToTheNewAddresses() throws Exception {
        asGuest();
        assertTrue(heard(0, 1));
        // act move from user 0 moves the live. A player appears on the new pull address for slot
        // 0, and Dart hears type 1 a second time for that slot.
        act("move", 0, "live_id", id);
        assertTrue(DartSide.waitFor(() -> player(live(id).pullAddr(0)) != null));
        assertTrue(heard(0, 1, 1));
    }
}
