/*
 * Holds two sub tabs stacked in one container, NewBeautyTab for mode 2 and NewBeautyTab20 for any
 * other mode, and shows one at a time. Switching mode hides one, shows and applies the other, and
 * runs a cross-fade with a short slide-in. Each time this page is shown, pause() applies the sub
 * tab of the current mode.
 */
package torviNor.beauty.ui.nb2;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import torviNor.beauty.ui.BaseTab;
import torviNor.beauty.ui.NewBeautyTab;

import sdk.beauty.config.BeautyTabPage;

import core.util.DisplayUtils;

import com.quavatro.meelivevideo.R;

public class BeautyTab20 extends BaseTab {
    /**
     * Starts at 0, which setMode treats like 1, so beauty 2.0 is shown first.
     */
    private int mode;
    private NewBeautyTab20 tab20;
    private NewBeautyTab beautyTab;
    private ObjectAnimator oldFadeAnimator;
    private ObjectAnimator newFadeAnimator;
    private ObjectAnimator slideAnimator;

    /** The new beauty (mode 2) and beauty 2.0 (any other mode), one at a time; the switch toggles. */
    public BeautyTab20(Context context) {
        super(context);
        setContentView(R.layout.beauty_tab_20);
        tab20 = new NewBeautyTab20(context);
        beautyTab = new NewBeautyTab(context);
        ViewGroup container = findViewById(R.id.beauty_mode_container);
        container.addView(beautyTab);
        container.addView(tab20);
        // Any mode other than 2 switches to 2, so the first tap from the starting mode 0 goes to
        // mode 2.
        findViewById(R.id.beauty_mode_switch).setOnClickListener(view -> setMode(mode == 2 ? 1 : 2));
    }

    /** Shown: applies the tab of the current mode. */
    @Override
    public void pause() {
        super.pause();
        // Re-applying the current mode makes the visible sub tab apply its settings each time this
        // page is shown, and replays the animation.
        setMode(mode);
    }

    private void animateContent(boolean toFace20) {
        // The fade animators are made once and replayed: forwards toward beauty 2.0, reversed
        // back.
        if (oldFadeAnimator == null) {
            oldFadeAnimator = ObjectAnimator.ofFloat(beautyTab, "alpha", 1.0f, 0);
            oldFadeAnimator.setInterpolator(new LinearInterpolator());
        }

        if (newFadeAnimator == null) {
            newFadeAnimator = ObjectAnimator.ofFloat(tab20, "alpha", 0f, 1.0f);
            newFadeAnimator.setInterpolator(new LinearInterpolator());
        }

        // A slide still running is cancelled before the next one starts on the incoming tab.
        if (slideAnimator != null)
            slideAnimator.cancel();

        if (toFace20) {
            // Toward beauty 2.0 the old tab fades out in 100 ms and the new fades in over 300 ms;
            // back the other way the durations swap.
            oldFadeAnimator.setDuration(100);
            newFadeAnimator.setDuration(300);
            oldFadeAnimator.start();
            newFadeAnimator.start();
            // The incoming tab slides in from 50 dp to the right over 200 ms.
            slideAnimator = ObjectAnimator.ofFloat(tab20, "translationX", DisplayUtils.dp2px(getContext(), 50), 0);
        } else {
            oldFadeAnimator.setDuration(300);
            newFadeAnimator.setDuration(100);
            oldFadeAnimator.reverse();
            newFadeAnimator.reverse();
            slideAnimator = ObjectAnimator.ofFloat(beautyTab, "translationX", DisplayUtils.dp2px(getContext(), 50), 0);
        }

        slideAnimator.setDuration(200);
        slideAnimator.start();
    }

    public int getMode() {
        return mode;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels all three animators when the view leaves the window.
        if (oldFadeAnimator != null)
            oldFadeAnimator.cancel();

        if (newFadeAnimator != null)
            newFadeAnimator.cancel();

        if (slideAnimator != null)
            slideAnimator.cancel();
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Mode 2 shows and applies beautyTab. Every other mode shows and applies tab20. A tab
        // applies its settings in pause().
        if (mode == 2) {
            tab20.setVisibility(View.GONE);
            tab20.resume();

            beautyTab.setVisibility(View.VISIBLE);
            beautyTab.pause();
            animateContent(false);
        } else {
            tab20.setVisibility(View.VISIBLE);
            tab20.pause();

            beautyTab.setVisibility(View.GONE);
            beautyTab.resume();

            animateContent(true);
        }
    }

    @Override
    protected BeautyTabPage init() {
        // This page has no config page of its own; its sub tabs supply theirs.
        return null;
    }
}
