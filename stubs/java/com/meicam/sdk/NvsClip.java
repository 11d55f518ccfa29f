// Stand-in for the Meishe SDK's clip on a track; see NvsStreamingContext. A clip plays the file
// from its trim-in to its trim-out point at its speed; the track lays its clips end to end.
package com.meicam.sdk;

public class NvsClip {
    final String filePath;
    final NvsAVFileInfo info;
    final NvsTrack track;
    long trimIn;
    long trimOut;
    double speed = 1;
    long inPoint;
    long outPoint;

    NvsClip(NvsTrack track, String filePath, NvsAVFileInfo info) {
        this.track = track;
        this.filePath = filePath;
        this.info = info;
        this.trimOut = info.duration;
    }

    /** Returns the new trim-in point, kept before the trim-out point. */
    public long changeTrimInPoint(long newTrimInPoint, boolean affectSibling) {
        trimIn = Math.max(0, Math.min(newTrimInPoint, trimOut - 1));
        track.layout();
        return trimIn;
    }

    public void changeSpeed(double newSpeed) {
        if (newSpeed > 0) {
            speed = newSpeed;
            track.layout();
        }
    }

    public double getSpeed() {
        return speed;
    }

    @Override
    public String toString() {
        return filePath + " at " + inPoint + "-" + outPoint + " trim " + trimIn + "-" + trimOut + " speed " + speed;
    }
}
