package torviNor.beauty.track;

import com.quavatro.ingkee.tracker.annotation.Track;

/**
 * A change made on the beauty panel: type newbeauty, filter or beauty, before (pre) or while
 * living, and the tab's values as JSON in para.
 */
@Track(md_eid = "beauty_click")
public class TrackBeautyClick {
    public String live_id;
    public String type;
    public String living;
    public String para;
}
