// Stand-in for the Meishe SDK's video track; see NvsStreamingContext.
package com.meicam.sdk;

public class NvsVideoTrack extends NvsTrack {
    /** Null where the file cannot be read. */
    public NvsVideoClip appendClip(String filePath) {
        NvsAVFileInfo info = NvsAVFileInfo.read(filePath);
        return info == null ? null : add(new NvsVideoClip(this, filePath, info));
    }

    public NvsVideoClip getClipByIndex(int clipIndex) {
        return clipIndex < 0 || clipIndex >= clips.size() ? null : (NvsVideoClip) clips.get(clipIndex);
    }

    public NvsVideoClip getClipByTimelinePosition(long timelinePos) {
        for (NvsClip clip : clips) {
            if (timelinePos >= clip.inPoint && timelinePos < clip.outPoint) {
                return (NvsVideoClip) clip;
            }
        }
        return null;
    }
}
