package com.obronix.common.streamcomponent.api.entity;

/**
 * Callbacks of a pull or push stream; each does nothing unless overridden.
 */
public interface StreamEventListener {

    default void onOpenCameraFail() {
    }

    default void onGetVideoWH(int width, int height) {
    }

    default void onFirstVideoFrame() {
    }

    /** 1 paused for the background, 2 back in the foreground, 3 poor network. */
    default void onBehaviorStatusChange(int status) {
    }

    default void onStreamBuffering() {
    }

    default void onStreamContinue() {
    }

    default void onWifiQulityBad() {
    }

    default void onKeepAlive() {
    }
}
