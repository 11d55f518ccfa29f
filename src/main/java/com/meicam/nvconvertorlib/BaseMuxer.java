package com.meicam.nvconvertorlib;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * A muxer that the convertor feeds with encoded samples. The caller says which tracks to expect
 * after open (open clears both), so that the muxer starts only once each expected track is added.
 */
public abstract class BaseMuxer {
    protected boolean hasVideoTrack = false;
    protected boolean hasAudioTrack = false;

    public void setHasVideoTrack(boolean hasVideoTrack) {
        this.hasVideoTrack = hasVideoTrack;
    }

    public void setHasAudioTrack(boolean hasAudioTrack) {
        this.hasAudioTrack = hasAudioTrack;
    }

    public abstract boolean open(String fileName);

    public abstract void stop(long duration);

    public abstract void clearPending();

    public abstract void setVideoFormat(MediaFormat videoFormat, int orientation);

    public abstract void writeVideoSample(ByteBuffer byteBuf, int flags, long presentationTimeUs);

    public abstract void setAudioFormat(MediaFormat audioFormat);

    public abstract void writeAudioSample(ByteBuffer byteBuf, int flags, long presentationTimeUs);
}
