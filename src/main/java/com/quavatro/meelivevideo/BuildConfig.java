package com.quavatro.meelivevideo;

/** The engine library's build settings: a release build. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
