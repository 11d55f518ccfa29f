// Stand-in for the ShuMei anti-fraud SDK (not served by any registry): create gives the device an
// id made from the device's Android id, the organization and the app id.
package com.ishumei.smantifraud;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SmAntiFraud {
    private static volatile String deviceId;

    public static class SmOption {
        private String organization;
        private String appId;
        private boolean first;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setFirst(boolean first) {
            this.first = first;
        }
    }

    public static void create(Context context, SmOption option) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId + "/" + option.organization + "/" + option.appId;
        deviceId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Null until create has run. */
    public static String getDeviceId() {
        return deviceId;
    }
}
