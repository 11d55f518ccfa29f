package com.quavatro.meelivevideo.utilities;

import java.io.IOException;
import java.net.InetAddress;

/** Checks that a chosen server answers, within a second, and logs the outcome. */
public class PingLite {
    private static final int TIMEOUT_MS = 1000;

    public static boolean ping(String ip) {
        boolean reachable;
        try {
            reachable = InetAddress.getByName(ip).isReachable(TIMEOUT_MS);
        } catch (IOException e) {
            reachable = false;
        }
        SDKToolkit.INKELOGE("PingLite", ip + (reachable ? " answers" : " does not answer"));
        return reachable;
    }
}
