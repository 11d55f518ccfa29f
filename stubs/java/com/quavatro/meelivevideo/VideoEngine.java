// Stand-in for the media engine's native library loader (the engine's .so files are not here):
// loading succeeds without loading anything.
package com.quavatro.meelivevideo;

public class VideoEngine {

    public static synchronized void loadLibraries() {
    }
}
