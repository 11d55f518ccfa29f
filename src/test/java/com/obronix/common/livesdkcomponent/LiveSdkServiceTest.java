/*
 * Tests LiveSdkService, taken from CoreFramework, as a native caller uses it. Views for the push
 * or for the pulled streams go into the ViewGroups the caller hands in, and come out again on
 * close or leave. Each test gets fresh Hosts from LiveCalls.launch and a FrameLayout set as the
 * content of an Activity. Results come back through listeners, so each step waits on an
 * AtomicReference with DartSide.waitFor before checking the backend's live record or the views.
 */
package com.obronix.common.livesdkcomponent;

import static com.obronix.commom.livesdk_plugin.LiveCalls.ME;
import static com.obronix.commom.livesdk_plugin.LiveCalls.act;
import static com.obronix.commom.livesdk_plugin.LiveCalls.live;
import static com.obronix.commom.livesdk_plugin.LiveCalls.othersLive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obronix.commom.livesdk_plugin.LiveCalls;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.livesdkcomponent.api.LiveSdkService;
import com.obronix.common.livesdkcomponent.entity.CloseLiveEntity;
import com.obronix.common.livesdkcomponent.entity.PrepareLiveEntity;
import com.obronix.common.livesdkcomponent.entity.StartLiveResultEntity;
import com.obronix.common.livesdkcomponent.listener.DataEntityListener;
import com.obronix.common.livesdkcomponent.listener.PrepareLiveListener;
import com.obronix.common.livesdkcomponent.listener.ResponseCallback;
import com.obronix.common.livesdkcomponent.listener.RoomDataListener;
import com.obronix.common.livesdkcomponent.live.StreamLiveDefaultNetworkImpl;
import com.obronix.common.roomcomponent.api.ConnMessageEntity;
import com.obronix.common.roomcomponent.api.entity.LiveRoomEntity;
import com.obronix.common.streamcomponent.api.view.stream.FetchStreamFrameView;
import com.wellara.core.framework.CoreFramework;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.DartSide;
import standin.Hosts;

/** The live SDK's native API: the streams in the caller's ViewGroups. */
@RunWith(RobolectricTestRunner.class)
public class LiveSdkServiceTest {

    Hosts hosts;
    LiveSdkService service;
    /**
     * The caller's container, set as the content of an Activity that Robolectric has set up.
     */
    FrameLayout box;

    @Before
    public void launch() throws Exception {
        hosts = LiveCalls.launch();
        service = CoreFramework.getInstance().getService(LiveSdkService.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        box = new FrameLayout(activity);
        activity.setContentView(box);
    }

    @After
    public void stop() {
        LiveCalls.stop(hosts);
    }

    @Test
    public void anAnchorPreparesStartsAndClosesInItsViewGroup() throws Exception {
        AtomicReference<PrepareLiveEntity> prepared = new AtomicReference<>();
        // prepareLiveRoom adds the push view as the first child of box and answers with the
        // prepared live, whose id the start below uses.
        service.prepareLiveRoom(box, new StreamLiveDefaultNetworkImpl.PrepareReqParam<>("video", "https://share.test/", ME),
                PrepareLiveEntity.class, new PrepareLiveListener<PrepareLiveEntity>() {
                    @Override public void onNewData(PrepareLiveEntity data) { prepared.set(data); }
                    @Override public void onError(NvwaError error) { }
                });
        assertTrue(DartSide.waitFor(() -> prepared.get() != null));
        assertSame(service.getPushStreamFrameView(), box.getChildAt(0));
        String id = prepared.get().getLive_id();

        AtomicReference<String> room = new AtomicReference<>();
        AtomicReference<JSONObject> entered = new AtomicReference<>();
        // startLive answers through onData with the room id and through onJsonData with the JSON.
        // The wait is on the JSON, after which the room id is checked to be the live id.
        service.startLive(new StreamLiveDefaultNetworkImpl.StartLiveReqParam<>(id, "video", 1, 0, ME), StartLiveResultEntity.class,
                new ResponseCallback<StartLiveResultEntity>() {
                    @Override public void onData(StartLiveResultEntity data) { room.set(data.room_id); }
                    @Override public void onJsonData(JSONObject json) { entered.set(json); }
                    @Override public void onError(NvwaError error) { }
                });
        assertTrue(DartSide.waitFor(() -> entered.get() != null));
        assertEquals(id, room.get());
        assertEquals(1, live(id).status);

        AtomicReference<CloseLiveEntity> closed = new AtomicReference<>();
        // closeLive ends the live with backend status 2, empties box and clears the push view.
        service.closeLive(new ConnMessageEntity.LeaveRoomEntity(ME, ME, id), CloseLiveEntity.class, new DataEntityListener<CloseLiveEntity>() {
            @Override public void onNewData(CloseLiveEntity data) { closed.set(data); }
            @Override public void onError(NvwaError error) { }
        });
        assertTrue(DartSide.waitFor(() -> closed.get() != null));
        assertEquals(2, live(id).status);
        assertEquals(0, box.getChildCount());
        assertNull(service.getPushStreamFrameView());
    }

    @Test
    public void anAudiencePlaysTheRoomsStreamInItsViewGroupAndLeaves() throws Exception {
        // othersLive makes 3003's live with no seats, so the audience plays a single stream in
        // box.
        String id = othersLive(3003, 0);
        AtomicReference<LiveRoomEntity> joined = new AtomicReference<>();
        service.audienceJoinRoom(box, new ConnMessageEntity.EnterRoomEntity(ME, 3003, id, 1, "", true), LiveRoomEntity.class,
                new RoomDataListener<LiveRoomEntity>() {
                    @Override public void onNewData(LiveRoomEntity data) { joined.set(data); }
                    @Override public void onError(NvwaError error) { }
                });
        assertTrue(DartSide.waitFor(() -> joined.get() != null));
        assertSame(service.getFetchStreamFrameView(), box.getChildAt(0));
        assertTrue(box.getChildAt(0) instanceof FetchStreamFrameView);

        // A second join with a pull address plays it in place of the first view.
        ConnMessageEntity.EnterRoomEntity again = new ConnMessageEntity.EnterRoomEntity(ME, 3003, id, 1, "", true);
        // With pull_stream_url set, the second join plays in place of the first view instead of
        // adding another, and a null listener is passed.
        again.pull_stream_url = "rtmp://cdn.test/given";
        service.audienceJoinRoom(box, again, LiveRoomEntity.class, null);
        assertEquals(1, box.getChildCount());
        assertSame(service.getFetchStreamFrameView(), box.getChildAt(0));

        // Box empties at once, but leaving the room finishes later, hence the wait on the
        // membership.
        service.audienceLeaveRoom(new ConnMessageEntity.LeaveRoomEntity(ME, 3003, id), null);
        assertEquals(0, box.getChildCount());
        assertTrue(DartSide.waitFor(() -> !hosts.conn.members(id).contains((long) ME)));
    }

    @Test
    public void anAudienceWatchesTheSeatsInTheirContainersAndLeavingEmptiesThem() throws Exception {
        String id = othersLive(3003, 3);
        // 4004 is on slot 1 before the join, so slots 0 and 1 get views and slot 2 stays empty.
        act("MEDIA_LINK_MIC_START_IMMEDIATE", 4004, "live_id", id, "slot_id", 1);
        Map<Integer, ViewGroup> seats = new HashMap<>();
        for (int slot = 0; slot < 3; slot++) seats.put(slot, new FrameLayout(box.getContext()));
        AtomicReference<LiveRoomEntity> joined = new AtomicReference<>();
        service.audienceJoinRoom(seats, new ConnMessageEntity.EnterRoomEntity(ME, 3003, id, 1, "", true), LiveRoomEntity.class,
                (RoomDataListener<LiveRoomEntity>) joined::set);
        // The join answer alone does not show that slot 1's view is in place, so the wait covers
        // both.
        assertTrue(DartSide.waitFor(() -> joined.get() != null && seats.get(1).getChildCount() == 1));
        assertTrue(seats.get(0).getChildAt(0) instanceof FetchStreamFrameView);
        assertEquals(0, seats.get(2).getChildCount());

        service.audienceLeaveRoom(new ConnMessageEntity.LeaveRoomEntity(ME, 3003, id), null);
        // Leaving empties every seat container, whether it was filled or not.
        for (ViewGroup seat : seats.values()) assertEquals(0, seat.getChildCount());
    }
}
