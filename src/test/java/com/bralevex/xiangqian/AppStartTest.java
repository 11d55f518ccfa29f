/*
 * Robolectric tests of app start-up. The Hosts servers start once for the whole class, and
 * DartSide calls platform channels the way the Dart side would. The tests check several things:
 * the activity runs on the cached engine with the expected plugins and channels; every component
 * listed in config.json started, in priority order; and the service-info, vibration and analytics
 * channels answer calls. The pickle test uses the service directly to check file-backed storage.
 */
package com.bralevex.xiangqian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.bralevex.venus_serviceinfo.VenusServiceInfoPlugin;
import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;
import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.pickle.api.PickleService;
import com.obronix.common.serviceinfo.api.ServiceInfoService;
import com.tencent.bugly.Bugly;
import com.umeng.analytics.MobclickAgent;
import com.wellara.core.framework.CoreFramework;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.component.lifecycle.api.AppComponent;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import standin.DartSide;
import standin.Hosts;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Shared by every test in the class: started before the first test and stopped after the last.
     */
    private static Hosts hosts;

    @BeforeClass
    public static void startHosts() throws Exception {
        hosts = Hosts.start();
    }

    @AfterClass
    public static void stopHosts() {
        hosts.stop();
    }

    @Test
    public void launcherHandsOffToMainActivityOnTheCachedEngineWithEveryPartStarted() throws Exception {
        MainActivity activity = Hosts.launch();
        // assertSame checks identity: the activity must reuse the engine cached under this key,
        // not a copy.
        FlutterEngine engine = FlutterEngineCache.getInstance().get("cache_engine");
        assertSame(engine, activity.getFlutterEngine());
        assertTrue(engine.getPlugins().has(VenusServiceInfoPlugin.class));
        for (String channel : new String[]{"venus_serviceinfo", "inke_log", "inke_atom",
                "com.bralevex.xiangqian/vibration", "com.bralevex.xiangqian/umeng"}) {
            assertTrue(channel, engine.getDartExecutor().hasMethodHandler(channel));
        }

        List<String> started = new ArrayList<>();
        // Starting at MAX_VALUE lets the first component pass. Each later one must not exceed the
        // one before, so priorities must come back non-increasing, for example 100, 50, 50, 10.
        int priority = Integer.MAX_VALUE;
        for (AppComponent component : CoreFramework.getInstance().getComponents()) {
            started.add(component.getClass().getName());
            assertTrue(component.getPriority() <= priority);
            priority = component.getPriority();
        }
        JSONArray listed = new JSONObject(CoreFramework.readAsset(RuntimeEnvironment.getApplication(), "config.json")).getJSONArray("components");
        // Equal sizes plus every listed name being present means that, for a list without
        // duplicates, exactly the listed components started. Their order is not compared.
        assertEquals(listed.length(), started.size());
        for (int i = 0; i < listed.length(); i++) {
            assertTrue(started.contains(listed.getString(i)));
        }
        assertNotNull(CoreFramework.getInstance().getService(PickleService.class));
        assertNotNull(CoreFramework.getInstance().getService(ChannelConfigService.class));
        assertSame(RuntimeEnvironment.getApplication(), NvwaGlobalContext.getAppContext());
        assertEquals("YOUR_BUGLY_APP_ID", Bugly.getAppId());
        assertTrue(MobclickAgent.isResumed());
    }

    @Test
    public void serviceInfoAnswersTheDartSide() {
        Hosts.launch();
        // A known key resolves against the backend's base address. An unknown key answers with an
        // empty string rather than an error.
        assertEquals(hosts.backend.getBase() + "/api/ip/reflect",
                DartSide.call("venus_serviceinfo", "getUrl", "IP_REFLECT").value);
        assertEquals("", DartSide.call("venus_serviceinfo", "getUrl", "NO_SUCH_KEY").value);
        // The app key seen from Dart must match the one the service reports in Java.
        assertEquals(CoreFramework.getInstance().getService(ServiceInfoService.class).getAppkey(),
                DartSide.call("venus_serviceinfo", "getAppkey", null).value);
        assertEquals("xiangqian-android", DartSide.call("venus_serviceinfo", "getAppkey", null).value);
        assertTrue(DartSide.call("venus_serviceinfo", "getPlatformVersion", null).value.toString().startsWith("Android "));
        // A method the channel does not handle comes back as notImplemented, not as an error.
        assertTrue(DartSide.call("venus_serviceinfo", "nothing", null).notImplemented);
    }

    @Test
    public void vibrationChannelDrivesTheVibrator() {
        Hosts.launch();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        Map<String, Object> args = new HashMap<>();
        args.put("duration", 200);
        assertTrue(DartSide.call("com.bralevex.xiangqian/vibration", "vibrate", args).isSuccess());
        assertTrue(shadowOf(vibrator).isVibrating());
        // The shadow records the requested duration, so 200 ms in gives 200 ms out.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());

        args.put("duration", 0);
        // A zero duration is refused with error code "-1". Cancel then must leave the vibrator
        // stopped.
        assertEquals("-1", DartSide.call("com.bralevex.xiangqian/vibration", "vibrate", args).errorCode);
        DartSide.call("com.bralevex.xiangqian/vibration", "cancel", null);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void umengChannelHandsEventsToTheSdk() {
        Hosts.launch();
        Map<String, Object> args = new HashMap<>();
        args.put("eventId", "open_room");
        args.put("params", new HashMap<>(Map.of("room", "7")));
        assertTrue(DartSide.call("com.bralevex.xiangqian/umeng", "onEvent", args).isSuccess());
        // The SDK record holds the event id followed by its parameter map as printed.
        assertTrue(MobclickAgent.getRecord().contains("event open_room {room=7}"));
        // An empty argument map, with no eventId, fails with code "-1".
        assertEquals("-1", DartSide.call("com.bralevex.xiangqian/umeng", "onEvent", new HashMap<>()).errorCode);
    }

    @Test
    public void pickleKeepsObjectsInFilesAcrossTheCache() {
        PickleService pickle = CoreFramework.getInstance().getService(PickleService.class);
        // The key is a file path: serialize creates that file, and clear deletes it.
        String key = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p/user.json").getPath();
        HashMap<String, String> value = new HashMap<>(Map.of("nick", "a"));
        pickle.serialize(key, value);
        assertTrue(new File(key).isFile());
        assertEquals(value, pickle.deserialize(key, HashMap.class));
        pickle.clear(key);
        assertFalse(new File(key).exists());
        // Once the file is cleared, reading the key gives null rather than throwing.
        assertEquals(null, pickle.deserialize(key, HashMap.class));
    }
}
