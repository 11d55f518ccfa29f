// Stand-in for the Meishe SDK's audio track; see NvsStreamingContext.
package com.meicam.sdk;

public class NvsAudioTrack extends NvsTrack {

    /** Null where the file cannot be read. */
    public NvsAudioClip appendClip(String filePath) {
        NvsAVFileInfo info = NvsAVFileInfo.read(filePath);
        return info == null ? null : add(new NvsAudioClip(this, filePath, info));
    }
}
