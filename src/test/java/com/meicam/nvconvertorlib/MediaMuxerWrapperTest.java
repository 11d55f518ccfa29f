/*
 * Checks the order in which MediaMuxerWrapper writes samples when both a video and an audio track
 * are expected. Samples are ASCII text, so the file's bytes read back as the written sequence.
 */
package com.meicam.nvconvertorlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediaMuxerWrapperTest {

    /**
     * Wraps plain ASCII bytes as a sample, so the file content can be compared as a string.
     */
    private static ByteBuffer sample(String text) {
        return ByteBuffer.wrap(text.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void samplesWaitUntilEveryExpectedTrackIsAddedThenGoOutInOrder() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "muxed.mp4");
        MediaMuxerWrapper muxer = new MediaMuxerWrapper();
        assertTrue(muxer.open(file.getPath()));
        muxer.setHasVideoTrack(true);
        muxer.setHasAudioTrack(true);

        muxer.setVideoFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), 90);
        // Written before the audio format is set; it must be held, then written first.
        muxer.writeVideoSample(sample("v1 "), 0, 0);
        // Written before its track has a format, this audio sample must never reach the file.
        muxer.writeAudioSample(sample("lost "), 0, 0);
        muxer.setAudioFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2));
        muxer.writeAudioSample(sample("a1 "), 0, 10);
        muxer.writeVideoSample(sample("v2"), 0, 40);
        muxer.stop(40);

        // v1, a1, v2: the held video sample first, then the rest in call order, with "lost"
        // absent.
        assertEquals("v1 a1 v2", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
    }
}
