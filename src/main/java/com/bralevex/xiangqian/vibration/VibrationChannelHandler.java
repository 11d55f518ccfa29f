/*
 * Checks Flutter vibration calls and forwards them to a VibrationController, replying null on
 * success.
 */
package com.bralevex.xiangqian.vibration;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The vibration channel: vibrate with a duration in milliseconds (argument
 * "duration", 500 when absent); cancel.
 */
public class VibrationChannelHandler implements MethodChannel.MethodCallHandler {

    private static final long DEFAULT_DURATION = 500;

    private final VibrationController controller;

    public VibrationChannelHandler(VibrationController controller) {
        this.controller = controller;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "vibrate":
                // Read as Number so that either an Integer or a Long from the codec is accepted.
                Number duration = call.argument("duration");
                // Only an explicit non-positive value is rejected: 0 or -5 give error "-1", while
                // null falls back to the default and 200 vibrates for 200 ms.
                if (duration != null && duration.longValue() <= 0) {
                    result.error("-1", "duration must be positive", null);
                    return;
                }
                controller.vibrate(duration == null ? DEFAULT_DURATION : duration.longValue());
                // Success is replied even on a device without a vibrator, because the controller
                // then skips the call silently.
                result.success(null);
                break;
            case "cancel":
                controller.cancel();
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }
}
