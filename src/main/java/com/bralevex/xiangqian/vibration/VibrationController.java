/*
 * Wraps the system Vibrator, looked up once from the activity, and guards each call against a
 * missing service.
 */
package com.bralevex.xiangqian.vibration;

import android.app.Activity;
import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Drives the device's vibrator for the activity that hosts Flutter.
 */
public class VibrationController {

    private final Vibrator vibrator;

    public VibrationController(Activity activity) {
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public boolean hasVibrator() {
        // False both when the service lookup gave null and when the device reports no vibrator
        // hardware.
        return vibrator != null && vibrator.hasVibrator();
    }

    public void vibrate(long milliseconds) {
        if (hasVibrator()) {
            // A one-shot pulse at the device's default strength.
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    public void cancel() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
