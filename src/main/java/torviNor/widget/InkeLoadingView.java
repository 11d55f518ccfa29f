/*
 * Loading spinner built on IngKeeBaseView: the progress bar is inflated into this view as a
 * centered square one fifteenth of the screen width on each side.
 */
package torviNor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import core.util.DisplayUtils;

import com.quavatro.meelivevideo.R;

public class InkeLoadingView extends IngKeeBaseView {
    public InkeLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, a 1080 px wide screen gives a 72 px square.
        int viewWidth = DisplayUtils.getScreenWidth(context) / 15;
        FrameLayout layout = (FrameLayout)LayoutInflater.from(context)
                .inflate(R.layout.inke_loading_progress_view, this);
        ProgressBar progressBar = (ProgressBar)layout.findViewById(R.id.loading_progressbar);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWidth, viewWidth);
        layoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(layoutParams);
        layout.setLayoutParams(layoutParams);
        // The visibility here is whatever the attributes set, so a view declared visible goes
        // through show.
        if (getVisibility() == VISIBLE){
            show();
        }
    }

    public void show(){
        setVisibility(VISIBLE);
    }

}
