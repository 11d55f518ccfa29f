/*
 * Drives the location plugin over its Dart-side channel, with the fix set on AMapLocationClient.
 * The tests cover permission prompts, init options, the shape of the answered location and its
 * caching. prompt leaves a permission request pending, then feeds the activity a permission
 * result, which completes the reply with the grant.
 */
package com.wellara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.amap.api.location.AMapLocationClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.DartSide;
import standin.Hosts;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private Activity activity;

    @Before
    public void launch() {
        activity = Hosts.launch();
    }

    /**
     * Builds a fix with a fixed longitude and address; only latitude and city vary, so a test can
     * tell which fix an answer came from.
     */
    private static Map<String, Object> fix(double latitude, String city) {
        Map<String, Object> fix = new HashMap<>();
        fix.put("latitude", latitude);
        fix.put("longitude", 116.3975);
        fix.put("country", "中国");
        fix.put("province", "北京市");
        fix.put("city", city);
        fix.put("district", "东城区");
        fix.put("cityCode", "010");
        fix.put("adCode", "110101");
        return fix;
    }

    private static DartSide.Reply prompt(Activity activity, int grant) {
        DartSide.Reply reply = new DartSide.Reply();
        DartSide.dart().invokeFromDart("inke_location", "requestLocationPermission", null, reply);
        DartSide.idle();
        // The reply must still be pending here: the answer only comes once the permission result
        // below arrives.
        assertFalse(reply.done);
        activity.onRequestPermissionsResult(5371, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{grant});
        return reply;
    }

    @Test
    public void locationAsksForPermissionAndAnswersTheFixWithItsAddress() {
        assertEquals(true, DartSide.call("inke_location", "init", "{\"apiKey\": \"k\"}").value);
        assertEquals(false, DartSide.call("inke_location", "hasLocationPermission", null).value);
        assertEquals(true, prompt(activity, PackageManager.PERMISSION_GRANTED).value);

        AMapLocationClient.setFix(fix(39.9087, "北京市"));
        // Numbers come back as strings, and some keys change case, such as cityCode to citycode
        // and adCode to adcode.
        Map<?, ?> updated = (Map<?, ?>) DartSide.call("inke_location", "updateLocation", null).value;
        assertEquals("39.9087", updated.get("latitude"));
        assertEquals("116.3975", updated.get("longitude"));
        assertEquals("中国", updated.get("country"));
        assertEquals("北京市", updated.get("province"));
        assertEquals("东城区", updated.get("district"));
        assertEquals("010", updated.get("citycode"));
        assertEquals("110101", updated.get("adcode"));
        assertEquals("US", updated.get("countryCode"));
        // location answers the same map as the last update.
        assertEquals(updated, DartSide.call("inke_location", "location", null).value);
    }

    @Test
    public void aDeniedPromptNoFixAndTheCacheDurationAreHonoured() {
        assertEquals(false, prompt(activity, PackageManager.PERMISSION_DENIED).value);
        DartSide.call("inke_location", "init", "{\"cacheDuration\": 60000}");
        AMapLocationClient.setFix(null);
        // With no fix set, updateLocation fails with error code 13 instead of answering a map.
        assertEquals("13", DartSide.call("inke_location", "updateLocation", null).errorCode);

        AMapLocationClient.setFix(fix(30.0, "first"));
        assertEquals("first", ((Map<?, ?>) DartSide.call("inke_location", "updateLocation", null).value).get("city"));
        AMapLocationClient.setFix(fix(31.0, "second"));
        // With cacheDuration 60000, this second update, made straight after the first, still
        // answers the cached first fix.
        assertEquals("first", ((Map<?, ?>) DartSide.call("inke_location", "updateLocation", null).value).get("city"));

        // A cacheDuration of 0 forces a new fix, and needAddress false leaves city empty, as the
        // next lines check against latitude 31.0.
        DartSide.call("inke_location", "init", "{\"cacheDuration\": 0, \"needAddress\": false}");
        Map<?, ?> fresh = (Map<?, ?>) DartSide.call("inke_location", "updateLocation", null).value;
        assertEquals("31.0", fresh.get("latitude"));
        assertEquals("", fresh.get("city"));
    }
}
