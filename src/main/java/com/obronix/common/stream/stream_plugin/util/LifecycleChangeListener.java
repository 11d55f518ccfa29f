package com.obronix.common.stream.stream_plugin.util;

import android.content.Context;

import com.obronix.commom.livesdk_plugin.util.ForegroundDetector;

/**
 * The app-wide foreground and background changes, as ForegroundDetector reports them.
 */
public final class LifecycleChangeListener {

    public interface Listener extends ForegroundDetector.ForegroundListener {
    }

    public static ForegroundDetector get(Context context) {
        return ForegroundDetector.getInstance(context);
    }

    private LifecycleChangeListener() {
    }
}
