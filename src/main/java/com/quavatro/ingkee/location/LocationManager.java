/*
 * Gives process-wide location through a singleton that wraps the AMap location SDK.
 * requestLocation answers at once from an override, a denial, missing init or a fresh cached fix.
 * Otherwise it queues the callback by key and starts one single-shot request through the inner
 * LocationRequester. The SDK listener hops to the main thread, updates lastLocation, stops the
 * client, and then notifies and clears every queued callback. getLastKnownLocation reads the SDK's
 * cached fix through a temporary client, and init must run first.
 */
package com.quavatro.ingkee.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.quavatro.ingkee.location.config.LocationOptions;
import com.quavatro.ingkee.location.callback.LocationCallback;
import com.quavatro.ingkee.location.log.LocationLogger;
import com.quavatro.ingkee.location.model.LocationInfo;
import com.quavatro.ingkee.location.util.LocationUtils;

import java.util.concurrent.ConcurrentHashMap;

public class LocationManager {

    /**
     * Eager singleton, created when the class loads; the constructor is private, so getInstance is
     * the only access.
     */
    private static final LocationManager instance = new LocationManager();
    private Context context;
    private LocationLogger logger;
    /**
     * Bound to the main looper; SDK results are posted here, so cache updates and callback
     * notification run on the main thread.
     */
    private Handler mainHandler;

    /**
     * Pending callbacks keyed by caller key. A second request under the same key replaces the
     * earlier callback, and the replaced one is then never notified.
     */
    private ConcurrentHashMap<String, LocationCallback> callbacks;

    private LocationRequester requester;

    private AMapLocationClient locationClient;

    private LocationOptions options;

    /**
     * Empty LocationInfo that getLastKnownLocation returns whenever no real fix can be given; it
     * is never reassigned.
     */
    private LocationInfo defaultLocation;

    private LocationInfo overrideLocation;

    /**
     * Most recent converted fix, written by the listener and by getLastKnownLocation; it may hold
     * a failed fix or placeholder coordinates, or be null.
     */
    private LocationInfo lastLocation;

    private boolean permitted;

    private LocationManager() {
        callbacks = new ConcurrentHashMap<String, LocationCallback>();
        defaultLocation = new LocationInfo();
        permitted = true;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static LocationManager getInstance() {
        return instance;
    }

    /**
     * Returns false before init instead of throwing; isNetworkEnabled behaves the same way.
     */
    public boolean isGpsEnabled() {
        if (context == null) {
            log("IKLocation has not been init!");
            return false;
        }

        return LocationUtils.isGpsEnabled(context);
    }

    public boolean isNetworkEnabled() {
        if (context == null) {
            log("IKLocation has not been init!");
            return false;
        }

        return LocationUtils.isNetworkEnabled(context);
    }

    /**
     * Synchronized with requestLocation so that no callback can be queued between the copy and
     * clear() and then dropped unnotified.
     */
    private synchronized void notifySuccess(LocationInfo info) {
        // The callbacks are copied before clearing, so a callback that calls requestLocation
        // during notification (same thread, reentrant lock) lands in the fresh map and waits for
        // the next result instead of receiving this one.
        ConcurrentHashMap<String, LocationCallback> pending = new ConcurrentHashMap<String, LocationCallback>(callbacks);
        callbacks.clear();
        for (String key : pending.keySet()) {
            LocationCallback callback = pending.get(key);
            if (callback != null) {
                callback.onLocationSuccess(info);
                log("notify " + key + " location success");
            }
        }
    }

    private synchronized void notifyFailure(int code, String msg) {
        ConcurrentHashMap<String, LocationCallback> pending = new ConcurrentHashMap<String, LocationCallback>(callbacks);
        callbacks.clear();
        for (String key : pending.keySet()) {
            LocationCallback callback = pending.get(key);
            if (callback != null) {
                callback.onLocationFailed(code, msg);
                log("notify " + key + " location failed");
            }
        }
    }

    /**
     * Keeps the application context rather than the one passed in, so the singleton does not hold
     * an Activity. Null options fall back to a default LocationOptions, and the API key is handed
     * to AMap only when it is non-empty. A null logger silences log().
     */
    public void init(Context context, LocationOptions options, LocationLogger logger) {
        if (context == null) {
            throw new IllegalStateException("context can not be null.");
        }

        this.context = context.getApplicationContext();

        this.options = options;

        if (this.options == null) {
            this.options = new LocationOptions();
        }

        if (!TextUtils.isEmpty(this.options.apiKey)) {
            AMapLocationClient.setApiKey(this.options.apiKey);
        }
        this.logger = logger;
    }

    public synchronized void requestLocation(String key, LocationCallback callback) {
        log(key + " requestOnceLocationUpdates");

        if (overrideLocation != null) {
            if (callback != null) {
                callback.onLocationSuccess(overrideLocation);
            }
            return;
        }

        if (!permitted) {
            if (callback != null) {
                callback.onLocationFailed(503, "user denied!");
            }
            return;
        }

        if (context == null || options == null) {
            log("IKLocation has not been init!");
            if (callback != null) {
                callback.onLocationFailed(502, "IKLocation has not been init!");
            }
            return;
        }

        if (isValidLocation(lastLocation)) {
            long currentTime = System.currentTimeMillis();
            long updateTime = lastLocation.time;
            // The cache answers only when a callback is given and the fix is younger than
            // cacheDuration milliseconds. With a cacheDuration of 60000, a fix 30000 ms old is
            // returned directly, while one 90000 ms old falls through to a new request.
            if (callback != null && (currentTime - updateTime) < options.cacheDuration) {
                callback.onLocationSuccess(lastLocation);
                return;
            }
        }

        // A null callback is not queued, but it still starts a request that refreshes
        // lastLocation.
        if (callback != null) {
            callbacks.put(key, callback);
        }
        // Only one request runs at a time; later callers just join the queue and are notified by
        // the in-flight result.
        if (requester != null && requester.isRequesting()) {
            return;
        }
        try {
            if (requester == null) {
                requester = new LocationRequester();
            }
            // The requester is reconfigured on every start, so it picks up the current option
            // values.
            requester.configure(context, options);
            requester.startLocation();
        } catch (Throwable ex) {
            // On any SDK failure the client is torn down and every queued callback, including this
            // caller's, receives code 501.
            if (requester != null) {
                requester.stopLocation();
            }
            notifyFailure(501, "高德定位SDK接口异常");
        }
    }

    /**
     * Answers synchronously and never returns null. It falls back in turn to the override, the
     * default on denial or missing init, the previous or default fix when location is off, and
     * then the SDK's cached fix.
     */
    public synchronized LocationInfo getLastKnownLocation() {
        if (overrideLocation != null) {
            return overrideLocation;
        }

        if (!permitted) {
            log("user denied!");
            return defaultLocation;
        }

        if (context == null || options == null) {
            log("IKLocation has not been init!");
            return defaultLocation;
        }

        // With location services off, the SDK is skipped and the previous fix is returned without
        // a validity check, or the default if none exists.
        if (!LocationUtils.isLocationAvailable(context)) {
            return lastLocation != null ? lastLocation : defaultLocation;
        }

        // A temporary client is created here and destroyed and nulled in finally, so each call
        // uses a fresh one.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(context);
        }
        LocationInfo info = null;
        try {
            AMapLocation location = locationClient.getLastKnownLocation();
            log("IKLocation Start GetLastKnownLocation!");

            // The cache is overwritten even when conversion yields null; the caller then receives
            // the default.
            lastLocation = convertLocation(location);
            info = lastLocation != null ? lastLocation : defaultLocation;
        } catch (Throwable ex) {
            // An SDK error clears the cache, so a later requestLocation cannot serve the stale
            // fix.
            lastLocation = null;
            info = defaultLocation;
        } finally {
            if (locationClient != null) {
                try {
                    locationClient.onDestroy();
                    log("IKLocation End GetLastKnownLocation!");
                } catch (Throwable exx) {
                    log("GetLastKnownLocation Encountered A Problem : " + android.util.Log.getStackTraceString(exx));
                } finally {
                    locationClient = null;
                }
            }
        }
        return info;
    }

    private void log(String msg) {
        if (logger != null) {
            logger.log(msg);
        }
    }

    /**
     * Owns the single AMap client used for one-shot requests; the manager creates it once and
     * reuses it across requests.
     */
    class LocationRequester {
        private Context context;

        private AMapLocationClientOption clientOption;

        private AMapLocationClient client;

        /**
         * Volatile because it is set inside requestLocation and cleared in stopLocation from the
         * main-thread callback.
         */
        private volatile boolean requesting;

        private LocationRequester() {
            requesting = false;
        }

        public void configure(Context context, LocationOptions options) {
            this.context = context;

            clientOption = new AMapLocationClientOption();

            // The mode is read from the outer manager's options: 2 selects Device_Sensors, 3
            // selects Hight_Accuracy, and any other value keeps Battery_Saving.
            int mode = LocationManager.this.options.mode;
            AMapLocationClientOption.AMapLocationMode locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving;
            switch (mode) {
                case 2:
                    locationMode = AMapLocationClientOption.AMapLocationMode.Device_Sensors;
                    break;
                case 3:
                    locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
                    break;
            }
            clientOption.setLocationMode(locationMode);
            clientOption.setInterval(LocationManager.this.options.interval);
            clientOption.setHttpTimeOut(LocationManager.this.options.httpTimeout);
            clientOption.setNeedAddress(LocationManager.this.options.needAddress);
            // Single-shot mode makes the listener fire once per start, and that callback then
            // closes the client through stopLocation.
            clientOption.setOnceLocation(true);
            clientOption.setGpsFirst(LocationManager.this.options.gpsFirst);
        }

        public boolean isRequesting() {
            return requesting;
        }

        public void startLocation() {
            // The flag is set before the client is built, so overlapping requests see one in
            // flight; if start throws, requestLocation's catch calls stopLocation to reset it.
            requesting = true;
            // A leftover client is destroyed before being replaced, so two SDK clients never run
            // at once.
            if (client != null) {
                try {
                    log("Last Request Location Has Not Been Destroyed!");
                    client.onDestroy();
                } catch (Throwable ex) {
                    log("Last Request Location Encountered A Problem : " + android.util.Log.getStackTraceString(ex));
                } finally {
                    client = null;
                }
            }
            client = new AMapLocationClient(context);
            client.setLocationOption(clientOption);
            client.setLocationListener(listener);
            client.startLocation();
            log("IKLocation Start Location!");
        }

        /**
         * requesting is cleared in finally, even when onDestroy throws or client is already null,
         * so a later requestLocation can start again.
         */
        public void stopLocation() {
            try {
                client.onDestroy();
                log("IKLocation End Location!");
            } catch (Throwable ex) {
                log("End Location Encountered A Problem : " + android.util.Log.getStackTraceString(ex));
            } finally {
                client = null;
                requesting = false;
            }
        }

        private AMapLocationListener listener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(final AMapLocation location) {
                // Posting to the main handler serializes cache writes and notifications with the
                // rest of the main-thread work.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Even a failed fix replaces the cache, and isValidLocation keeps
                            // placeholder coordinates from being served.
                            lastLocation = convertLocation(location);
                        } finally {
                            // Runs even on error, so every fix ends with the client stopped
                            // before callbacks are notified, and they may start the next request.
                            stopLocation();
                        }
                        if (location != null) {
                            int errCode = location.getErrorCode();
                            // Error code 0 is treated as success. Any other code, together with
                            // the SDK's error text, is passed to every queued callback.
                            if (errCode == 0) {
                                LocationInfo info = convertLocation(location);
                                notifySuccess(info);
                            } else {
                                String error = location.getErrorInfo();
                                notifyFailure(errCode, error);
                            }

                        } else {
                            // A null result from the SDK fails every queued callback with code
                            // 500.
                            notifyFailure(500, "高德定位返回对象为空");
                        }
                    }
                });

            }
        };

    }

    /**
     * Returns null for a null fix. region is filled only when both address and province are
     * non-empty, in the form locale country, address, province. countryCode comes from the device
     * locale, while country comes from the fix.
     */
    private LocationInfo convertLocation(AMapLocation amapLocation) {
        LocationInfo info = null;
        if (amapLocation != null) {
            info = new LocationInfo();
            info.time = amapLocation.getTime();
            String address = amapLocation.getAddress();
            String province = amapLocation.getProvince();
            boolean isValidAddr = !TextUtils.isEmpty(address)
                    && !TextUtils.isEmpty(province);
            info.latitude = String.valueOf(amapLocation.getLatitude());
            info.longitude = String.valueOf(amapLocation.getLongitude());
            info.region = isValidAddr ? context.getResources().getConfiguration().locale.getCountry()
                    + "," + address
                    + "," + province : "";

            info.address = nullToEmpty(amapLocation.getAddress());
            info.province = nullToEmpty(amapLocation.getProvince());
            info.city = nullToEmpty(amapLocation.getCity());
            info.district = nullToEmpty(amapLocation.getDistrict());
            info.street = nullToEmpty(amapLocation.getStreet());
            info.cityCode = nullToEmpty(amapLocation.getCityCode());
            info.country = nullToEmpty(amapLocation.getCountry());
            info.countryCode = context.getResources().getConfiguration().locale.getCountry();
            info.adCode = nullToEmpty(amapLocation.getAdCode());
        }
        return info;
    }

    // Coordinates of 200/200 or 0.0/0.0 are treated as placeholders, not real positions.
    private boolean isValidLocation(LocationInfo info) {
        if (info == null) {
            return false;
        }
        // These checks compare the strings written by convertLocation, so they match
        // String.valueOf output exactly, such as "0.0" and not "0".
        if (info.longitude.equals("200.0") && info.latitude.equals("200.0")) {
            return false;
        }

        if (info.longitude.equals("0.0") && info.latitude.equals("0.0")) {
            return false;
        }

        return true;
    }

    private String nullToEmpty(String org) {
        return org == null ? "" : org;
    }
}
