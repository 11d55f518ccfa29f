package com.quavatro.meelivevideo;

/**
 * The engine library's build flags.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
