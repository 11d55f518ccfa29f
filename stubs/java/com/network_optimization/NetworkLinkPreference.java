// Stand-in for the network-probe SDK, which measures the stream servers from the device: it keeps
// the hosts it was asked to probe; no probe is sent.
package com.network_optimization;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkLinkPreference {
    private static final List<String> PROBED = new CopyOnWriteArrayList<>();

    public static void inkeProbeLiveStream(String[] urls) {
        for (String url : urls) {
            String host = url == null || url.isEmpty() ? null : Uri.parse(url).getHost();
            if (host != null && !PROBED.contains(host)) {
                PROBED.add(host);
            }
        }
    }

    public static List<String> probedHosts() {
        return new ArrayList<>(PROBED);
    }
}
