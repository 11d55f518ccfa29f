/*
 * Tests two things under Robolectric. SdkPhoneInfoConfig takes its headset, SIM-count and
 * network-type values from shadowed Android system services. FastServerSelector resolves the host
 * of the last preloaded stream again after a network change. network replaces the active
 * NetworkInfo, so later reads see the given type and subtype.
 */
package com.quavatro.meelivevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.network_optimization.NetworkLinkPreference;
import com.quavatro.meelivevideo.quality.tools.network.SdkNetwork;
import com.quavatro.meelivevideo.quality.tools.network.SdkPhoneInfoConfig;
import com.quavatro.meelivevideo.utilities.FastServerSelector;
import com.quavatro.meelivevideo.utilities.SDKToolkit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndNetworkInfoTest {

    /**
     * Sets a connected network of the given ConnectivityManager type and TelephonyManager subtype;
     * subtype is ignored for Wi-Fi, so 0 is passed there.
     */
    private static void network(int type, int subtype) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void phoneInfoReadsTheNetworkTheSimCardsAndTheHeadset() {
        Context app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // Two active subscriptions make the device read as dual-SIM, and the wired headset set
        // just above reads as isInHandSet.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo(),
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(2).buildSubscriptionInfo());
        network(ConnectivityManager.TYPE_WIFI, 0);

        SdkPhoneInfoConfig info = SdkPhoneInfoConfig.ins();
        assertTrue(info.isInHandSet);
        assertTrue(info.isDoubleSimcard);
        assertEquals(SdkNetwork.NETWORK_WIFI, info.netType);

        // With one subscription and an LTE mobile network, init has to be called again so the
        // values are read anew: not dual-SIM and 4G.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        info.init();
        assertFalse(info.isDoubleSimcard);
        assertEquals(SdkNetwork.NETWORK_4G, info.netType);
    }

    @Test
    public void aNetworkChangeChoosesTheLastStreamsServerAgainAndAFailedProbeChoosesNone() throws Exception {
        // Preloading resolves the stream's host, so localhost maps to a loopback address.
        FastServerSelector.getInstance().preloadLiveStream("rtmp://localhost/live/room1");
        assertTrue(InetAddress.getByName(SDKToolkit.getAddress("localhost")).isLoopbackAddress());

        SDKToolkit.updateAddress("localhost", "10.0.0.1");
        FastServerSelector.networkChanged();
        assertTrue(InetAddress.getByName(SDKToolkit.getAddress("localhost")).isLoopbackAddress());
        assertEquals("rtmp://localhost/live/room1", NetworkLinkPreference.probedStreams().get(1));
        assertTrue(FastServerSelector.requestQueue.isEmpty());

        // A host that cannot be resolved gets no address and leaves nothing queued.
        FastServerSelector.getInstance().preloadLiveStream("rtmp://nohost.invalid/live/room2");
        assertNull(SDKToolkit.getAddress("nohost.invalid"));
        assertTrue("a failed probe may be asked again", FastServerSelector.requestQueue.isEmpty());
    }
}
