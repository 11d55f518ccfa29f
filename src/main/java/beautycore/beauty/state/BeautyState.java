package beautycore.beauty.state;

import com.quavatro.ingkee.tracker.Trackers;

/**
 * The beauty panel's side of tracking: the tabs' click events go through it to the trackers.
 */
public class BeautyState {

    public void track(Object event) {
        Trackers.getInstance().sendTrackData(event);
    }
}
