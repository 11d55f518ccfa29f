/*
 * Serves location requests from Flutter through a native location manager singleton, registered
 * through the older Registrar API by register(). onMethodCall dispatches by method name: "init"
 * builds options from the call's arguments, "location" returns the last known fix, the two update
 * methods request a fresh fix asynchronously, and the permission methods check or request fine
 * location access. Overlapping permission requests share one system dialog: their results are
 * queued in pendingResults and all answered by a single listener once the activity reports the
 * outcome. replyWithLocation turns a fix into the map sent back to Dart.
 */
package com.wellara.inke_location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quavatro.ingkee.location.LocationManager;
import com.quavatro.ingkee.location.config.LocationOptions;
import com.quavatro.ingkee.location.callback.LocationCallback;
import com.quavatro.ingkee.location.log.LocationLogger;
import com.quavatro.ingkee.location.model.LocationInfo;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LocationPlugin
 */
public class LocationPlugin implements MethodChannel.MethodCallHandler {

    /**
     * Kept as the application context so the plugin holds no activity; it is null when the
     * registrar supplied no context, which hasLocationPermission reports as not granted.
     */
    private final Context context;//For permission check.
    /**
     * Held softly so the plugin does not keep the registrar alive; requestLocationPermission reads
     * the activity through it on each call and answers false once it has been cleared.
     */
    private final SoftReference<PluginRegistry.Registrar> registrarRef;
    /**
     * Results waiting for the permission dialog's outcome, guarded by synchronizing on the list
     * itself because the listener empties it when the answer arrives.
     */
    private final List<MethodChannel.Result> pendingResults = new ArrayList<>();

    //for ask location permission.
    private PluginRegistry.RequestPermissionsResultListener permissionListener;


    private LocationPlugin(Context context, PluginRegistry.Registrar registrar) {
        this.context = context == null ? null : context.getApplicationContext();
        this.registrarRef = new SoftReference<>(registrar);
    }

    /**
     * Entry point for Registrar-based registration: creates the channel and installs a new plugin
     * instance as its handler.
     */
    public static void register(PluginRegistry.Registrar registrar) {

        final MethodChannel channel = new MethodChannel(registrar.messenger(), "inke_location");
        channel.setMethodCallHandler(new LocationPlugin(registrar.context(), registrar));
    }

    @Override
    public void onMethodCall(@NonNull final MethodCall call, @NonNull final Result result) {

        // A null call or an empty method name is answered with error code "-1" before reaching the
        // switch.
        String method = call == null ? null : call.method;
        if (TextUtils.isEmpty(method)) {
            result.error(String.valueOf(-1), "Bad method call!", "method is miss or null!");
            return;
        }

        // Request code tying the dialog's answer back to this plugin; the listener ignores results
        // carrying any other code.
        final int LOCATION_PERMISSION_REQ_CODE = 5371;

        switch (method) {
            case "init":
                LocationOptions options = new LocationOptions();
                Object arg = call.arguments;
                // The arguments, whatever their type, are handed over as their string form for the
                // options to parse; null or empty arguments leave the options at their defaults.
                if (arg != null) {
                    String params = arg.toString();
                    if (!TextUtils.isEmpty(params)) {
                        options.params = params;
                        options.parseParams();
                    }
                }
                // The logger given to the manager discards every message.
                LocationManager.getInstance().init(context, options, new LocationLogger() {
                    @Override
                    public void log(String s) {

                    }
                });
                result.success(true);
                break;
            case "location":
                replyWithLocation(result, LocationManager.getInstance().getLastKnownLocation());
                break;
            case "updateLocation":
            case "updateAMapLocation":
                // The result is answered later from the callback, either with the location map or
                // with the manager's failure code and message; the request is tagged with this
                // class's simple name.
                LocationManager.getInstance().requestLocation(LocationPlugin.class.getSimpleName(), new LocationCallback() {
                    @Override
                    public void onLocationSuccess(LocationInfo locationInfo) {
                        replyWithLocation(result, locationInfo);
                    }

                    @Override
                    public void onLocationFailed(int code, String msg) {
                        result.error(String.valueOf(code), "Get Location failed!", msg);
                    }
                });
                break;
            case "hasLocationPermission":
                // Reports whether the fine location runtime permission is granted.
                result.success(context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                break;
            case "requestLocationPermission":
                Activity activity = null;
                PluginRegistry.Registrar registrar = registrarRef.get();
                if (registrar != null) {
                    activity = registrar.activity();
                }

                // Without a live activity no dialog can be shown, so the request reports false at
                // once.
                if (activity == null || activity.isFinishing()) {
                    result.success(false);
                    return;
                }
                // Already granted, so true is returned without showing a dialog.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                    result.success(true);
                    return;
                }


                //new permission request to check.
                synchronized (pendingResults) {
                    // Only the first waiting result starts a system request; while one is in
                    // flight, later results are just queued and receive the same answer.
                    if (pendingResults.isEmpty()) {
                        pendingResults.add(result);
                        // The listener is created and registered once per plugin instance and
                        // reused for every later request.
                        if (permissionListener == null) {
                            permissionListener = new PluginRegistry.RequestPermissionsResultListener() {
                                @Override
                                public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                                    if (requestCode == LOCATION_PERMISSION_REQ_CODE) {
                                        // Only the first entry is checked because exactly one
                                        // permission is requested; an empty array, as Android
                                        // reports for an interrupted request, counts as denied.
                                        final boolean grant = grantResults != null && grantResults.length > 0
                                                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                                        synchronized (pendingResults) {
                                            for (MethodChannel.Result ret : pendingResults) {
                                                ret.success(grant);
                                            }
                                            // Emptying the list after answering lets the next
                                            // request open a new dialog.
                                            pendingResults.clear();
                                        }
                                    }
                                    return false;
                                }
                            };


                            registrar.addRequestPermissionsResultListener(permissionListener);
                        }

                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQ_CODE);

                    } else {
                        pendingResults.add(result);
                    }
                }
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void replyWithLocation(final Result result, LocationInfo locationInfo) {
        // A null fix, from the cached lookup or a callback, becomes an error rather than an empty
        // map.
        if (locationInfo == null) {
            result.error(String.valueOf(-1), "Location result is null!", "Get Location failed.Permission denied or other error!");
        } else {
            Map<String, Object> ret = new HashMap<>();
            ret.put("longitude", locationInfo.longitude);
            ret.put("latitude", locationInfo.latitude);
            ret.put("city", locationInfo.city);
            ret.put("countryCode", locationInfo.countryCode);
            ret.put("country", locationInfo.country);
            ret.put("province", locationInfo.province);
            ret.put("district", locationInfo.district);
            // The cityCode and adCode fields are sent under the all-lowercase keys citycode and
            // adcode, which the Dart side must match.
            ret.put("citycode", locationInfo.cityCode);
            ret.put("adcode", locationInfo.adCode);
            result.success(ret);
        }
    }
}
