// Stand-in for the Meishe SDK's media file information; see NvsStreamingContext. The stand-in reads
// it through Android's MediaMetadataRetriever (under Robolectric: what the test or the example
// registered for the path).
package com.meicam.sdk;

import android.media.MediaMetadataRetriever;

public class NvsAVFileInfo {
    /** In microseconds. */
    final long duration;
    final int width;
    final int height;
    private final boolean video;

    private NvsAVFileInfo(long duration, int width, int height, boolean video) {
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.video = video;
    }

    /** Null where the file cannot be read or has no duration. */
    static NvsAVFileInfo read(String path) {
        if (path == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null || Long.parseLong(duration) <= 0) {
                return null;
            }
            return new NvsAVFileInfo(Long.parseLong(duration) * 1000,
                    number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)),
                    "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)));
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int number(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    public boolean hasVideo() {
        return video;
    }
}
