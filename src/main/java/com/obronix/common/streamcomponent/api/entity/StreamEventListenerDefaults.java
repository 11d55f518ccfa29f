/*
 * Holds one empty static method per listener callback, each taking the listener as its first
 * argument and returning without doing anything, so calling any of them has no effect on the
 * listener or the stream.
 */
package com.obronix.common.streamcomponent.api.entity;

public final class StreamEventListenerDefaults {

    public static void onOpenCameraFail(StreamEventListener listener) {
    }

    public static void onGetVideoWH(StreamEventListener listener, int i, int i2) {
    }

    public static void onFirstVideoFrame(StreamEventListener listener) {
    }

    public static void onBehaviorStatusChange(StreamEventListener listener, int i) {
    }

    public static void onStreamBuffering(StreamEventListener listener) {
    }

    public static void onStreamContinue(StreamEventListener listener) {
    }

    public static void onWifiQulityBad(StreamEventListener listener) {
    }

    public static void onKeepAlive(StreamEventListener listener) {
    }
}
