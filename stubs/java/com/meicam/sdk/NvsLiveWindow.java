// Stand-in for the Meishe SDK's preview view; see NvsStreamingContext. It draws nothing: it keeps
// the fill mode and the timeline connected to it.
package com.meicam.sdk;

import android.content.Context;
import android.view.View;

public class NvsLiveWindow extends View {
    public static final int FILLMODE_PRESERVEASPECTCROP = 0;
    public static final int FILLMODE_PRESERVEASPECTFIT = 1;

    private int fillMode = FILLMODE_PRESERVEASPECTCROP;
    NvsTimeline timeline;

    public NvsLiveWindow(Context context) {
        super(context);
    }

    public void setFillMode(int fillMode) {
        this.fillMode = fillMode;
    }
}
