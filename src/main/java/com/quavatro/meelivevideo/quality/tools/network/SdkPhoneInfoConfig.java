package com.quavatro.meelivevideo.quality.tools.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.quavatro.ingkee.base.utils.a_2;

public final class SdkPhoneInfoConfig {

    public volatile int netType;
    /**
     * 存储双卡情况
     */
    public boolean isDoubleSimcard;
    public boolean isInHandSet;

    public volatile boolean isEmulator;

    /**
     * The holder class defers creating the instance until the first ins() call. JVM class
     * initialisation guarantees it is constructed exactly once, even under concurrent calls.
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

        // The wired headset state is read only here, once. init() does not refresh it.
        this.isInHandSet = checkHeadSetState();

        init();
    }

    private boolean checkHeadSetState() {
        AudioManager audioManager = (AudioManager) a_2.a().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn();
    }

    private boolean isDoubleSimcard() {
        return a_2.a().getApplicationContext() != null;
    }


    @SuppressLint("MissingPermission")
    public void init() {
        Context context = a_2.a().getApplicationContext();
        // Without an application context, netType keeps 6 and isDoubleSimcard keeps false from the
        // constructor.
        if (context == null) {
            return;
        }
        netType = SdkNetwork.getWorkState();
        isDoubleSimcard = isDoubleSimcard();

    }

    /**
     * 是否为OPPO
     */
    public boolean isOppoPhone() {
        // This is an exact, case-sensitive match on the brand string.
        return Build.BRAND.equals("OPPO");
    }

}
