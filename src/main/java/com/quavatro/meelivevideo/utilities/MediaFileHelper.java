/*
 * Reads media files with Android's media APIs. extractAudioTrack finds the first audio track,
 * selects it on a MediaExtractor and copies its samples one by one into a MediaMuxer track without
 * decoding. Both objects are released whatever the outcome. getVideoWidth and getVideoHeight share
 * one helper that reads a numeric metadata key through MediaMetadataRetriever and turns any
 * failure into 0.
 */
package com.quavatro.meelivevideo.utilities;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.util.Log;

import java.nio.ByteBuffer;

/** Media file helpers of the editor: a video's size, and its audio track copied to its own file. */
public class MediaFileHelper {
    private static final String TAG = "MediaFileHelper";
    private static final int DEFAULT_SAMPLE_SIZE = 256 * 1024;

    /** Copies the first audio track of the input file, unchanged, into an MPEG-4 file. */
    public static boolean extractAudioTrack(String inputFilePath, String outputFilePath) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(inputFilePath);
            int audioTrack = -1;
            // The loop condition stops at the first audio track, so later audio tracks are
            // ignored.
            for (int i = 0; i < extractor.getTrackCount() && audioTrack < 0; i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    audioTrack = i;
                }
            }
            if (audioTrack < 0) {
                Log.e(TAG, "no audio track in " + inputFilePath);
                return false;
            }
            MediaFormat format = extractor.getTrackFormat(audioTrack);
            extractor.selectTrack(audioTrack);
            muxer = new MediaMuxer(outputFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int track = muxer.addTrack(format);
            muxer.start();
            // The buffer must hold the largest sample; without a size hint in the format it is 256
            // * 1024 = 262144 bytes.
            ByteBuffer buffer = ByteBuffer.allocate(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : DEFAULT_SAMPLE_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                buffer.clear();
                // readSampleData returns a negative size once no samples remain, which ends the
                // copy.
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                // Position and limit are set explicitly, so the muxer writes exactly the size
                // bytes just read.
                buffer.position(0);
                buffer.limit(size);
                // Offset is 0 because each sample starts at the buffer's beginning; the time
                // (microseconds) and flags are carried over so sync samples and timing are kept.
                info.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags());
                muxer.writeSampleData(track, buffer, info);
                extractor.advance();
            }
            // stop finishes the output file; an exception anywhere before this point returns
            // false, and the output is then not a finished file.
            muxer.stop();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "extracting the audio of " + inputFilePath + " failed", e);
            return false;
        } finally {
            // The extractor is released on every path, and errors from releasing the muxer are
            // swallowed so they cannot replace the result.
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** The video's width, or 0 where it cannot be read. */
    public static int getVideoWidth(String videoFilePath) {
        return metadata(videoFilePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    /** The video's height, or 0 where it cannot be read. */
    public static int getVideoHeight(String videoFilePath) {
        return metadata(videoFilePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    }

    private static int metadata(String path, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(key);
            // A missing value gives 0, and a value that is not a number throws
            // NumberFormatException, which the catch turns into 0.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            // A bad path or unreadable file makes setDataSource throw a RuntimeException, which
            // also ends up as 0.
            return 0;
        } finally {
            try {
                // Release is wrapped in its own try, so a failing release cannot override the
                // value already being returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
