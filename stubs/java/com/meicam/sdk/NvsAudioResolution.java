// Stand-in for the Meishe SDK's audio resolution of a timeline; see NvsStreamingContext.
package com.meicam.sdk;

public class NvsAudioResolution {
    public int sampleRate;
    public int channelCount;
}
