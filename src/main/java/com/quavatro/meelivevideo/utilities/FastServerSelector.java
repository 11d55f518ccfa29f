/*
 * Finds the fastest server address for stream URLs. findServer takes the URL's scheme-and-host
 * prefix and records it in the static requestQueue so the same prefix is not probed twice. It then
 * starts NetworkLinkPreference.findFastServer with a new selector that carries the URL and its
 * prefix. That selector's onSuccess or onFailed clears the prefix again. On success it also hands
 * the first address to SDKToolkit.updateAddress and pings it. preloadLiveStream runs findServer
 * for each URL before passing the whole array to the stream probe, and networkChanged repeats this
 * for the last stored URL.
 */
package com.quavatro.meelivevideo.utilities;

import android.content.Context;
import android.net.Uri;

import com.quavatro.meelivevideo.BuildConfig;
import com.quavatro.meelivevideo.Log;
import com.quavatro.meelivevideo.VideoEngine;
import com.network_optimization.NetworkLinkPreference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FastServerSelector implements NetworkLinkPreference.ProbeListener {
    private static final String TAG = "FastServerSelector";

    protected String mUrl;
    protected String mUrlKey;
    //缓存上次的推流地址
    public static String lastStreamURL = "";

    static {
        // The native libraries load when the class is initialized, before any probe runs.
        VideoEngine.loadLibraries();
    }

    public static Pattern addressPattern = Pattern.compile("^.*?://.*?(?=/)");

    /**
     * This maps an address prefix to the URL whose probe is still pending.
     */
    public static Map<String, String> requestQueue = new HashMap<String, String>();

    private static FastServerSelector instance = null;

    private boolean isInited = false;

    public FastServerSelector() {
    }

    protected FastServerSelector(String url, String key) {
        mUrl = url;
        mUrlKey = key;
    }


    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized FastServerSelector getInstance() {
        if (instance == null) {
            SDKToolkit.INKELOGE("ljc", "new FastServerSelector");
            instance = new FastServerSelector();
        }
        return instance;
    }

    public static void networkChanged() {
        SDKToolkit.networkChanged();
        // Only the last stream URL is reprobed and its server chosen again. If it is still "", the
        // loop skips it, but the array is still handed to the probe.
        getInstance().preloadLiveStream(new String[]{lastStreamURL});
    }

    @Override
    protected void finalize() throws Throwable {
    }

    public void onStart() {
        SDKToolkit.INKELOGE("ljc", "fastIP onStart");
    }

    /**
     * The first address in the result is the one used as the fastest.
     */
    public void onSuccess(String ip, List addrs) {
        SDKToolkit.INKELOGE("ljc", "fastIP onSuccess");
        if (!addrs.isEmpty()) {
            String fastIp = (String) addrs.get(0);
            // 更新测速后的ip
            SDKToolkit.updateAddress(ip, fastIp);
            PingLite.ping(fastIp);
            SDKToolkit.INKELOGE("ljc", "fastIP result:" + ip + " fastIP:" + fastIp);
        }
        // Removing the key lets a later findServer call probe this prefix again.
        if (requestQueue.containsKey(mUrlKey)) {
            requestQueue.remove(mUrlKey);
        }
    }

    public void onFailed(int err, String reason) {
        SDKToolkit.INKELOGE("ljc", "fastIP onFailed errCode:" + err + " msg:" + reason);
        if (requestQueue.containsKey(mUrlKey)) {
            requestQueue.remove(mUrlKey);
        }
        if (BuildConfig.DEBUG) {
            Log.e(TAG, "error:" + String.valueOf(err) + " reason:" + reason);
        }
    }


    /**
     * Only a flag is set; later calls return at once.
     */
    public synchronized void initFastServer(final Context context) {
        if (isInited) {
            return;
        }
        isInited = true;
    }

    /**
     * Probes the url's host for its fastest address unless a probe of the same address prefix is
     * still queued; the probe reports to a selector made for that url.
     */
    public synchronized void findServer(String url, boolean preload) {
        Matcher address = addressPattern.matcher(url);
        String host = Uri.parse(url).getHost();
        // Skips the URL when it has no prefix or host, or when that prefix is already queued.
        if (!address.find() || host == null || host.isEmpty() || requestQueue.containsKey(address.group())) {
            return;
        }
        requestQueue.put(address.group(), url);
        // The selector keyed by the prefix is the one whose callback clears this queue entry.
        NetworkLinkPreference.findFastServer(host, new FastServerSelector(url, address.group()));
    }

    /**
     * The URL is stored so that networkChanged can probe it again.
     */
    public void preloadLiveStream(String url) {
        lastStreamURL = url;
        preloadLiveStream(new String[]{url});
    }

    public void preloadLiveStream(String[] urls) {
        for (int i = 0; i < urls.length; i++) {
            String url = urls[i];
            // Null or empty entries skip findServer but stay in the array passed to the probe
            // below.
            if (url == null || url.isEmpty()) {
                continue;
            }
            if (url.contains("?")) {

            }
            findServer(url, true);
        }
        NetworkLinkPreference.inkeProbeLiveStream(urls);
    }

}
