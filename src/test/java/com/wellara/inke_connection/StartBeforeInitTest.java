package com.wellara.inke_connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellara.conn.state.ConnectionState;
import com.wellara.facade.InKeConnFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import standin.DartSide;
import standin.Hosts;

/**
 * A start before init, as the first thing a process does. The connection is one per process and
 * Robolectric keeps static state across the test classes of a sandbox, so this class asks for a
 * sandbox of its own (its instrumentation config differs) to run in a process that never inited.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.wellara.conn")
public class StartBeforeInitTest {

    private Hosts hosts;

    @Before
    public void launch() throws Exception {
        hosts = Hosts.start();
        Hosts.launch();
    }

    @After
    public void stop() {
        DartSide.call("inke_connection", "stop", null);
        hosts.stop();
    }

    @Test
    public void aStartBeforeInitConnectsNothingAndOneAfterInitDoes() {
        DartSide.Events status = DartSide.listen("inke_connection_status_channel", null);
        Map<String, Object> start = new HashMap<>();
        start.put("uid", 1001);
        assertEquals(true, DartSide.call("inke_connection", "start", start).value);
        long end = System.currentTimeMillis() + 1000;
        DartSide.waitFor(() -> System.currentTimeMillis() >= end);
        assertEquals(false, DartSide.call("inke_connection", "isAvailable", null).value);
        assertTrue(hosts.conn.users().isEmpty());
        assertEquals(ConnectionState.IDLE, InKeConnFacade.getInstance().getLauncher().getConnectionState());

        Map<String, Object> init = new HashMap<>();
        init.put("sessionId", 7);
        init.put("configUrl", DartSide.call("venus_serviceinfo", "getUrl", "CONN_CONFIG").value);
        DartSide.call("inke_connection", "init", init);
        DartSide.call("inke_connection", "start", start);
        assertTrue(DartSide.waitFor(() -> status.list().toString().contains("event=login")));
        assertTrue(hosts.conn.users().contains(1001L));
    }
}
