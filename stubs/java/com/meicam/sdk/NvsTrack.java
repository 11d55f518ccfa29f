// Stand-in for the Meishe SDK's track of a timeline; see NvsStreamingContext. It keeps its clips
// end to end and its volume gain.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public abstract class NvsTrack {
    final List<NvsClip> clips = new ArrayList<>();
    private float leftVolume = 1;
    private float rightVolume = 1;

    void layout() {
        long position = 0;
        for (NvsClip clip : clips) {
            clip.inPoint = position;
            position += (long) ((clip.trimOut - clip.trimIn) / clip.speed);
            clip.outPoint = position;
        }
    }

    <T extends NvsClip> T add(T clip) {
        clips.add(clip);
        layout();
        return clip;
    }

    public long getDuration() {
        return clips.isEmpty() ? 0 : clips.get(clips.size() - 1).outPoint;
    }

    public int getClipCount() {
        return clips.size();
    }

    public boolean removeAllClips() {
        clips.clear();
        return true;
    }

    /** The later clips close up the gap whatever keepSpace says. */
    public boolean removeClip(int clipIndex, boolean keepSpace) {
        if (clipIndex < 0 || clipIndex >= clips.size()) {
            return false;
        }
        clips.remove(clipIndex);
        layout();
        return true;
    }

    public void setVolumeGain(float leftVolumeGain, float rightVolumeGain) {
        leftVolume = leftVolumeGain;
        rightVolume = rightVolumeGain;
    }

    public NvsVolume getVolumeGain() {
        return new NvsVolume(leftVolume, rightVolume);
    }

    @Override
    public String toString() {
        return "volume " + leftVolume + "/" + rightVolume + ", clips " + clips;
    }
}
