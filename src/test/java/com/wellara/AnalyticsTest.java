/*
 * Checks the analytics plugin end to end: each test starts the hosts, launches the app, sets
 * tracking up over the Dart-side channel and then reads what reached the backend. Uploaded batches
 * collect in AnalyticsBackend.posts as JSON arrays of events, which eventIn scans by md_eid.
 * awaitEvent first waits for the post that holds an event and then returns the event itself. The
 * tests cover real-time versus batched events, re-sending after a failed post, tracking switched
 * off, annotated track classes and the auto-tracking channel.
 */
package com.wellara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.tracker.Trackers;
import com.quavatro.ingkee.tracker.annotation.Track;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.AnalyticsBackend;
import standin.BackendServer;
import standin.DartSide;
import standin.Hosts;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private Hosts hosts;

    @Before
    public void start() throws Exception {
        // The hosts are started before the app is launched, and they are stopped again after each
        // test.
        hosts = Hosts.start();
        Hosts.launch();
    }

    @After
    public void stop() {
        hosts.stop();
    }

    private void initTracking(boolean needUpload) {
        Map<String, Object> init = new HashMap<>();
        // Uploads go to the backend's base URL, so their posts land in AnalyticsBackend.posts
        // where eventIn looks for them.
        init.put("uploadUrl", hosts.backend.getBase() + "/api/data_analytics/upload");
        init.put("needUpload", needUpload);
        assertEquals(true, DartSide.call("inke_data_analytics", "init", init).value);
    }

    private static Object track(String eid, boolean realTime) {
        Map<String, Object> event = new HashMap<>();
        event.put("eid", eid);
        event.put("etype", "action");
        event.put("path", false);
        event.put("isRealTime", realTime);
        // The room carries the eid, so an uploaded event shows which call produced it, as with
        // r-enter and r-lost below.
        event.put("room", "r-" + eid);
        return DartSide.call("inke_data_analytics", "track", event).value;
    }

    /** The post that holds the event, or null. */
    private static JSONArray postWith(String eid) {
        return eventIn(eid, true);
    }

    /**
     * Returns the first match across all posts: the whole post when wholePost is true, otherwise
     * just the event object. It returns null when no event has that md_eid. The cast to T is
     * unchecked, so the caller's target type must fit that choice.
     */
    private static <T> T eventIn(String eid, boolean wholePost) {
        // The backend's list is locked for the whole scan, so it is read in one consistent pass.
        synchronized (AnalyticsBackend.posts) {
            for (JSONArray post : AnalyticsBackend.posts) {
                for (int i = 0; i < post.length(); i++) {
                    if (post.optJSONObject(i).optString("md_eid").equals(eid)) {
                        return (T) (wholePost ? post : post.optJSONObject(i));
                    }
                }
            }
        }
        return null;
    }

    private static JSONObject awaitEvent(String eid) {
        // Waits until some post holds the event, then looks it up again to return only the event
        // object.
        DartSide.waitFor(() -> postWith(eid) != null);
        return eventIn(eid, false);
    }

    @Test
    public void aRealTimeEventIsPostedAtOnceAndTheOthersTogetherInTheNextBatch() throws Exception {
        AtomManager.getInstance().edit().setUidSid("1001", "sid-1").apply();
        initTracking(true);
        assertEquals(true, track("enter", true));
        assertEquals(true, track("view", false));
        assertEquals(true, track("send", false));

        JSONObject event = awaitEvent("enter");
        // The real-time event went alone: its post has exactly one element.
        assertEquals(1, postWith("enter").length());
        assertEquals("action", event.getString("md_etype"));
        assertEquals("r-enter", event.getString("room"));
        assertEquals("1001", event.getString("uid"));
        // Fields are renamed on the way (etype becomes md_etype), the uid comes from the atom set
        // at the start, and the isRealTime flag is not forwarded.
        assertFalse(event.has("isRealTime"));

        awaitEvent("view");
        // Both non-real-time events share one post, which therefore holds at least two events.
        assertEquals(postWith("view"), postWith("send"));
        assertTrue(postWith("view").length() >= 2);
    }

    @Test
    public void eventsWhosePostFailsGoAgainWithTheNextBatch() throws Exception {
        initTracking(true);
        hosts.backend.on("DATA_ANALYTICS_UPLOAD", request -> {
            // Every upload now fails with 503, so the real-time event lost cannot be delivered.
            throw new BackendServer.HttpError(503, "down");
        });
        track("lost", true);
        assertTrue(DartSide.waitFor(() -> hosts.backend.requests().stream()
                .anyMatch(r -> "DATA_ANALYTICS_UPLOAD".equals(r.key))));
        // After the failed upload has been seen, install puts AnalyticsBackend back on the
        // backend. The next batch, started by tracking later, must then also carry lost, found
        // here by its room.
        Thread.sleep(500);
        AnalyticsBackend.install(hosts.backend);
        assertEquals(true, track("later", false));
        assertEquals("r-lost", awaitEvent("lost").getString("room"));
    }

    /**
     * The annotation supplies the eid and the real-time flag; the public field result must show up
     * as an event field of the same name.
     */
    @Track(md_eid = "issue_result", isRealTime = true)
    static class IssueResult {
        public String result = "token missing";
    }

    @Test
    public void trackingOffRefusesEventsAndATrackClassIsSentByItsAnnotation() throws Exception {
        initTracking(false);
        // With needUpload false the track call answers false. The check at the end shows this
        // event was never posted, even after tracking is turned on again.
        assertEquals(false, track("off", true));
        initTracking(true);
        Trackers.getInstance().sendTrackData(new IssueResult());
        JSONObject event = awaitEvent("issue_result");
        assertEquals("token missing", event.getString("result"));
        assertEquals("action", event.getString("md_etype"));
        assertEquals(null, postWith("off"));
    }

    @Test
    public void autoTrackingNeedsAnAppIdFetchesItsSettingsAndReportsPages() throws Exception {
        initTracking(true);
        Map<String, Object> init = new HashMap<>();
        init.put("configUrl", hosts.backend.getBase() + "/api/autotrack/config");
        DartSide.Reply refused = DartSide.call("inke_aop_data_analytics", "init", init);
        // Without an appId the auto-tracking init is refused with error code -1; adding one below
        // lets it succeed.
        assertEquals("-1", refused.errorCode);

        init.put("appId", "xiangqian");
        assertEquals(true, DartSide.call("inke_aop_data_analytics", "init", init).value);
        // The prefix is the meta-data under the code's (blank) key: the manifest's meta-data has none.
        assertNull(DartSide.call("inke_aop_data_analytics", "getPrefix", null).value);
        // The settings fetch must reach the config endpoint with the appId sent as its appid query
        // parameter.
        assertTrue(DartSide.waitFor(() -> hosts.backend.requests().stream()
                .anyMatch(r -> "AUTOTRACK_CONFIG".equals(r.key) && "xiangqian".equals(r.query.get("appid")))));
        Thread.sleep(500);

        // A second launch lets the auto tracker report a page view named after the launched
        // activity and tagged with the appid.
        Hosts.launch();
        JSONObject page = awaitEvent("auto_page");
        assertEquals("com.bralevex.xiangqian.LauncherActivity", page.getString("page"));
        assertEquals("xiangqian", page.getString("appid"));
    }
}
