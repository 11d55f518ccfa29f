/*
 * Writes encoded audio and video samples into an MPEG-4 file through Android's MediaMuxer, which
 * needs API level 18 or later; below that every method does nothing or returns false. Callers call
 * open, then register formats with setVideoFormat and setAudioFormat. Each of those starts the
 * muxer once no other expected track is still missing. Samples written before the start are queued
 * in pendingSamples and flushed in arrival order by startMuxer. stop finalizes and releases the
 * muxer, so open must be called again before reuse.
 */
package com.meicam.nvconvertorlib;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class MediaMuxerWrapper extends BaseMuxer {
    private MediaMuxer muxer = null;
    /**
     * Track indices returned by MediaMuxer.addTrack; -1 means the track has not been added, and
     * every write for that track is rejected while it stays -1.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;
    /**
     * Set only after a successful start and flush; it decides whether writes go straight to the
     * muxer or into the queue.
     */
    private boolean started = false;

    /**
     * One BufferInfo is reused for every write, so it is only valid for the sample being written
     * at that moment.
     */
    private MediaCodec.BufferInfo bufferInfo = null;
    // Samples queued until the muxer has been started
    ArrayList<MuxerSample> pendingSamples;

    public MediaMuxerWrapper()
    {
        muxer = null;
        pendingSamples = new ArrayList<>();
    }

    @Override
    public boolean open(String fileName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }

        try {
            muxer = new MediaMuxer(fileName, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        videoTrack = -1;
        audioTrack = -1;
        hasVideoTrack = false;
        hasAudioTrack = false;
        bufferInfo = new MediaCodec.BufferInfo();
        return true;
    }

    public void startMuxer() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }

        // The muxer is started at most once and only after at least one track has been added,
        // because MediaMuxer rejects addTrack after start.
        if (!started && muxer != null && (audioTrack >= 0 || videoTrack >= 0)) {

            try {
                muxer.start();
            }
            catch (Exception e){
                e.printStackTrace();
                // On a failed start both track indices are reset, so later writes log an invalid
                // track and return instead of writing to an unstarted muxer.
                videoTrack = -1;
                audioTrack = -1;
                pendingSamples.clear();
                return;
            }
            for (MuxerSample sample : pendingSamples) {
                // The whole buffer from offset 0 to its limit is written, whatever its position.
                bufferInfo.set(0, sample.buffer.limit(), sample.presentationTimeUs, sample.flags);
                // A negative track type marks an audio sample
                if (sample.trackType < 0) {
                    muxer.writeSampleData(audioTrack, sample.buffer, bufferInfo);
                } else {
                    muxer.writeSampleData(videoTrack, sample.buffer, bufferInfo);
                }
            }
            pendingSamples.clear();
            started = true;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        muxer = null;
        super.finalize();
    }

    @Override
    public void stop(long duration) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }

        // Stop always releases and nulls the muxer, so later writes log an invalid muxer
        // until open is called again.
        if (started && muxer != null && (audioTrack >= 0 || videoTrack >= 0)) {
            try {
                muxer.stop();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            started = false;
        }
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
    }

    @Override
    public void clearPending() {
        pendingSamples.clear();
    }

    @Override
    public void setVideoFormat(MediaFormat videoFormat, int orientation) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }

        if (videoFormat == null) {
            return;
        }
        if (muxer == null) {
            return;
        }

        // The index is recorded before any start attempt, because startMuxer needs at least one
        // valid index.
        videoTrack = muxer.addTrack(videoFormat);

        // An orientation of 0 leaves the default hint, which means no rotation.
        if (orientation != 0)
            muxer.setOrientationHint(orientation);

        // Starts now unless an audio track is expected but not yet added. With both tracks
        // expected, video arriving first waits; the later setAudioFormat then sees videoTrack at 0
        // or more and starts.
        if (!hasAudioTrack || audioTrack >= 0) {
            startMuxer();
        }
    }

    @Override
    public void writeVideoSample(ByteBuffer byteBuf, int flags, long presentationTimeUs) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return;
            }

            if (videoTrack < 0) {
                Log.e("AndroidMediaMuxer", "The Muxer has not valid video track!");
                return;
            }
            if (muxer == null) {
                Log.e("AndroidMediaMuxer", "The Muxer is not valid!");
                return;
            }
            if (byteBuf == null) {
                return;
            }
            // Codec config buffers are dropped because MediaMuxer takes that data from the track's
            // MediaFormat.
            if ((flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) > 0) {
                return;
            }

            if (!started) {
                MuxerSample data = new MuxerSample();
                // The caller's buffer object itself is queued, so its contents must stay unchanged
                // until the muxer starts.
                data.buffer = byteBuf;
                data.flags = flags;
                data.presentationTimeUs = presentationTimeUs;
                // 0 marks a video sample for the flush in startMuxer.
                data.trackType = 0;
                pendingSamples.add(data);
            } else {
                bufferInfo.set(0, byteBuf.limit(), presentationTimeUs, flags);
                muxer.writeSampleData(videoTrack, byteBuf, bufferInfo);
            }
        }
        catch (Exception ignored){}
    }

    @Override
    public void setAudioFormat(MediaFormat audioFormat) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }

        if (audioFormat == null) {
            return;
        }
        if (muxer == null) {
            return;
        }

        audioTrack = muxer.addTrack(audioFormat);

        // This mirrors setVideoFormat: it starts unless video is expected and has not been added
        // yet.
        if (!hasVideoTrack || videoTrack >= 0) {
            startMuxer();
        }
    }

    @Override
    public void writeAudioSample(ByteBuffer byteBuf, int flags, long presentationTimeUs) {

        try {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return;
            }

            if (muxer == null) {
                Log.e("AndroidMediaMuxer", "The Muxer is not valid!");
                return;
            }
            if (byteBuf == null) {
                return;
            }
            if (audioTrack < 0) {
                Log.e("AndroidMediaMuxer", "The Muxer has not valid audio track!");
                return;
            }
            if ((flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) > 0) {
                return;
            }


            if (!started) {
                MuxerSample data = new MuxerSample();
                data.buffer = byteBuf;
                data.flags = flags;
                data.presentationTimeUs = presentationTimeUs;
                // -1 marks an audio sample for the flush in startMuxer.
                data.trackType = -1;
                pendingSamples.add(data);
            } else {
                bufferInfo.set(0, byteBuf.limit(), presentationTimeUs, flags);
                muxer.writeSampleData(audioTrack, byteBuf, bufferInfo);
            }
        }
        catch (Exception ignored){}
    }
}
