// Stand-in for the Meishe SDK's audio clip; see NvsStreamingContext.
package com.meicam.sdk;

public class NvsAudioClip extends NvsClip {
    NvsAudioClip(NvsTrack track, String filePath, NvsAVFileInfo info) {
        super(track, filePath, info);
    }
}
