// Stand-in for the network probe SDK (native, not here). inkeProbeLiveStream keeps the stream
// addresses it is asked to probe; findFastServer resolves a host's addresses by DNS and reports
// them, in the resolver's order, to the listener before it returns, as the probe's callbacks
// would.
package com.network_optimization;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class NetworkLinkPreference {
    public static final int ERROR_UNKNOWN_HOST = -1;

    public interface ProbeListener {
        void onStart();

        void onSuccess(String ip, List addrs);

        void onFailed(int err, String reason);
    }

    private static final List<String> probedStreams = new ArrayList<>();

    public static synchronized void inkeProbeLiveStream(String[] urls) {
        for (String url : urls) {
            if (url != null && !url.isEmpty()) {
                probedStreams.add(url);
            }
        }
    }

    public static synchronized List<String> probedStreams() {
        return new ArrayList<>(probedStreams);
    }

    public static void findFastServer(String host, ProbeListener listener) {
        listener.onStart();
        List<String> addresses = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                addresses.add(address.getHostAddress());
            }
        } catch (UnknownHostException e) {
            listener.onFailed(ERROR_UNKNOWN_HOST, e.getMessage());
            return;
        }
        listener.onSuccess(host, addresses);
    }
}
