// Stand-in for the Meishe SDK's timeline; see NvsStreamingContext. It keeps its resolution, frame
// rate, tracks and current position; its duration is its longest track's.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsTimeline {
    final NvsVideoResolution videoResolution;
    final NvsRational videoFps;
    final NvsAudioResolution audioResolution;
    final List<NvsVideoTrack> videoTracks = new ArrayList<>();
    final List<NvsAudioTrack> audioTracks = new ArrayList<>();
    long position;

    NvsTimeline(NvsVideoResolution videoResolution, NvsRational videoFps, NvsAudioResolution audioResolution) {
        this.videoResolution = videoResolution;
        this.videoFps = videoFps;
        this.audioResolution = audioResolution;
    }

    public NvsVideoTrack appendVideoTrack() {
        NvsVideoTrack track = new NvsVideoTrack();
        videoTracks.add(track);
        return track;
    }

    public NvsAudioTrack appendAudioTrack() {
        NvsAudioTrack track = new NvsAudioTrack();
        audioTracks.add(track);
        return track;
    }

    public long getDuration() {
        long duration = 0;
        for (NvsTrack track : videoTracks) {
            duration = Math.max(duration, track.getDuration());
        }
        for (NvsTrack track : audioTracks) {
            duration = Math.max(duration, track.getDuration());
        }
        return duration;
    }

    /** One frame's duration in microseconds. */
    long frameDuration() {
        return 1000000L * videoFps.den / videoFps.num;
    }

    /** The top video clip at the position, or null. */
    NvsVideoClip clipAt(long position) {
        for (int i = videoTracks.size() - 1; i >= 0; i--) {
            NvsVideoClip clip = videoTracks.get(i).getClipByTimelinePosition(position);
            if (clip != null) {
                return clip;
            }
        }
        return null;
    }
}
