// Stand-in for the Meishe SDK's video resolution of a timeline; see NvsStreamingContext.
package com.meicam.sdk;

public class NvsVideoResolution {
    public int imageWidth;
    public int imageHeight;
    public NvsRational imagePAR;
}
