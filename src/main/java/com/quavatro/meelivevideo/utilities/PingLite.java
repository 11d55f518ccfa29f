package com.quavatro.meelivevideo.utilities;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Checks in the background that a chosen server answers, and logs the round trip.
 */
public class PingLite {
    private static final int TIMEOUT_MS = 3000;

    public static void ping(final String host) {
        if (host == null || host.isEmpty()) {
            return;
        }
        Thread thread = new Thread(() -> {
            long start = System.currentTimeMillis();
            try {
                boolean reached = InetAddress.getByName(host).isReachable(TIMEOUT_MS);
                SDKToolkit.INKELOGE("PingLite", host + (reached ? " answered in " + (System.currentTimeMillis() - start) + " ms" : " did not answer"));
            } catch (IOException e) {
                SDKToolkit.INKELOGE("PingLite", host + ": " + e);
            }
        }, "PingLite");
        thread.setDaemon(true);
        thread.start();
    }
}
