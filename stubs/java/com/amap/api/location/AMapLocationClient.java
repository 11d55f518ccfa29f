// Stand-in for the AMap location SDK (com.amap.api:location). No positioning service or AMap server
// is here: where the device is, and its address, is what the start or a test sets with setFix. A
// started client reports that fix (or error 13 while there is none) on the main looper, as the SDK
// delivers to its listener, once for a one-shot client and else every interval;
// getLastKnownLocation answers the last fix reported to any client, as the SDK's cache does.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AMapLocationClient {
    private static volatile Map<String, Object> fix;
    private static volatile AMapLocation lastKnown;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    /** The key authorises AMap's servers, which are not here: nothing checks it. */
    public static void setApiKey(String key) {
    }

    /**
     * The fix the service finds from now on: latitude and longitude (numbers), country, province,
     * city, district, street, address, cityCode, adCode (text); null: no fix can be had.
     */
    public static void setFix(Map<String, ?> fields) {
        fix = fields == null ? null : new HashMap<String, Object>(fields);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        handler.post(this::report);
    }

    public AMapLocation getLastKnownLocation() {
        return lastKnown;
    }

    public void onDestroy() {
        started = false;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void report() {
        if (!started) {
            return;
        }
        AMapLocation location = locate();
        if (location.errorCode == 0) {
            lastKnown = location;
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
        if (option.onceLocation) {
            started = false;
        } else {
            handler.postDelayed(this::report, option.interval);
        }
    }

    private AMapLocation locate() {
        Map<String, Object> fields = fix;
        AMapLocation location = new AMapLocation("lbs");
        location.setTime(System.currentTimeMillis());
        if (fields == null) {
            location.errorCode = 13;
            location.errorInfo = "no fix: no GPS, Wi-Fi or cell data";
            return location;
        }
        location.setLatitude(((Number) fields.get("latitude")).doubleValue());
        location.setLongitude(((Number) fields.get("longitude")).doubleValue());
        if (option.needAddress) {
            location.country = text(fields, "country");
            location.province = text(fields, "province");
            location.city = text(fields, "city");
            location.district = text(fields, "district");
            location.street = text(fields, "street");
            location.address = text(fields, "address");
            location.cityCode = text(fields, "cityCode");
            location.adCode = text(fields, "adCode");
        }
        return location;
    }

    private static String text(Map<String, Object> fields, String name) {
        Object value = fields.get(name);
        return value == null ? "" : value.toString();
    }
}
