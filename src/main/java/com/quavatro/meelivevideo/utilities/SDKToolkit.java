package com.quavatro.meelivevideo.utilities;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's settings: the address chosen for each stream host (by FastServerSelector), which a
 * network change makes stale, and the engine's log.
 */
public class SDKToolkit {
    private static final Map<String, String> addresses = new HashMap<>();

    public static synchronized void updateAddress(String host, String ip) {
        addresses.put(host, ip);
    }

    /** The address chosen for the host, or null until one is chosen. */
    public static synchronized String getAddress(String host) {
        return addresses.get(host);
    }

    /** The chosen addresses belong to the old network: they are dropped until chosen again. */
    public static synchronized void networkChanged() {
        addresses.clear();
    }

    public static void INKELOGE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
