package com.meicam.nvconvertorlib;

import java.nio.ByteBuffer;

/** A sample queued until the muxer starts; a negative track type marks audio. */
public class MuxerSample {
    public ByteBuffer buffer;
    public int flags;
    public long presentationTimeUs;
    public int trackType;
}
