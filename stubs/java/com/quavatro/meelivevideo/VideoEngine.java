// Stand-in for the media engine's native library loader: there are no .so files to load; it only
// records that the engine was asked to load them.
package com.quavatro.meelivevideo;

public class VideoEngine {
    private static volatile boolean loaded;

    public static void loadLibraries() {
        loaded = true;
    }

    public static boolean isLoaded() {
        return loaded;
    }
}
