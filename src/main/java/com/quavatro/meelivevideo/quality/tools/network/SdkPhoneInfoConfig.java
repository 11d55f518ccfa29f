/*
 * Keeps device facts in one lazily created instance: the network type, whether two SIMs are
 * active, whether a wired headset is plugged in, and an emulator flag. The constructor sets
 * defaults, reads the headset state once and then calls init. init fills in the network type and
 * the dual-SIM flag, and callers can run it again to refresh them.
 */
package com.quavatro.meelivevideo.quality.tools.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.SubscriptionManager;

import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;

public final class SdkPhoneInfoConfig {

    public volatile int netType;
    /**
     * 存储双卡情况
     */
    public boolean isDoubleSimcard;
    public boolean isInHandSet;

    public volatile boolean isEmulator;

    /**
     * The JVM initializes this holder on the first ins() call, so the instance is built once and
     * only when first needed, without locking.
     */
    private static final class InstanceHolder {
        private static final SdkPhoneInfoConfig sInstance = new SdkPhoneInfoConfig();
    }

    public static SdkPhoneInfoConfig ins() {
        return InstanceHolder.sInstance;
    }

    private SdkPhoneInfoConfig() {
        this.netType = 6;
        this.isDoubleSimcard = false;

        this.isInHandSet = false;

        this.isEmulator = false;

        // The headset state is read only here, so init does not refresh it.
        this.isInHandSet = checkHeadSetState();

        init();
    }

    private boolean checkHeadSetState() {
        AudioManager audioManager = (AudioManager) NvwaGlobalContext.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn();
    }

    @SuppressLint("MissingPermission")
    private boolean isDoubleSimcard() {
        // Counting the inserted SIM cards needs READ_PHONE_STATE; without it the answer is false.
        try {
            // Two or more active subscriptions count as dual SIM.
            return SubscriptionManager.from(NvwaGlobalContext.getAppContext()).getActiveSubscriptionInfoCount() >= 2;
        } catch (SecurityException e) {
            return false;
        }
    }


    @SuppressLint("MissingPermission")
    public void init() {
        Context context = NvwaGlobalContext.getAppContext().getApplicationContext();
        if (context == null) {
            return;
        }
        // This replaces the default of 6 set in the constructor.
        netType = SdkNetwork.getWorkState();
        isDoubleSimcard = isDoubleSimcard();

    }

    /**
     * 是否为OPPO
     */
    public boolean isOppoPhone() {
        // The brand must match exactly, including case.
        return Build.BRAND.equals("OPPO");
    }

}
