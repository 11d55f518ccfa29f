/*
 * Asks the system location service whether the GPS or network provider is enabled;
 * isLocationAvailable is true when either one is.
 */
package com.quavatro.ingkee.location.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * Whether the system's location providers are switched on.
 */
public final class LocationUtils {

    private LocationUtils() {
    }

    public static boolean isGpsEnabled(Context context) {
        return isEnabled(context, LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkEnabled(Context context) {
        return isEnabled(context, LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isLocationAvailable(Context context) {
        return isGpsEnabled(context) || isNetworkEnabled(context);
    }

    private static boolean isEnabled(Context context, String provider) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A device without the location service gives null here, which counts as disabled instead
        // of throwing.
        return manager != null && manager.isProviderEnabled(provider);
    }
}
