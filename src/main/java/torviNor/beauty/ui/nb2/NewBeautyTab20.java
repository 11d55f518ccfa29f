/*
 * Hosts the beauty 2.0 gear radios and an embedded AdvancedTab20, and pushes per-item beauty
 * values to videoManager. Checking a radio stores its position as the config gear, passes it to
 * the advanced tab and reapplies every item. pause re-checks the stored gear, switches the video
 * manager to beauty mode 1 with beauty 2.0 enabled, and reapplies the items. The advanced tab
 * reports show and hide through onAdvancedShown, which animates the height of its bars container
 * between zero and the height set in its layout.
 */
package torviNor.beauty.ui.nb2;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import torviNor.beauty.ui.BaseTab;

import sdk.beauty.config.AdvancedLevelConfig;
import sdk.beauty.config.BeautyItem;
import sdk.beauty.config.BeautyTabPage;
import sdk.beauty.config.NewBeautyConfig;

import com.quavatro.meelivevideo.R;

import java.util.List;

/**
 * Implements Collapsible so the advanced tab, which gets this as its listener in the constructor,
 * can drive onAdvancedShown.
 */
public class NewBeautyTab20 extends BaseTab implements AdvancedTab20.Collapsible {


    private RadioGroup                 radioGroup;

    /**
     * Read from the layout params rather than measured, so it is the declared height; the expand
     * animation ends at this value.
     */
    private int                        contentHeight;

    /**
     * Created on the first animateContent call and reused for every later expand and collapse.
     */
    ValueAnimator                      expandAnimator;

    private ObjectAnimator             fadeAnimator;

    private ObjectAnimator             slideAnimator;

    private ObjectAnimator             pulseAnimator;

    private View                       container;

    private AdvancedTab20              advancedTab;

    /**
     * Set by each animateContent call; onAdvancedShown reads it so an expand can interrupt a
     * collapse that is still running.
     */
    private boolean                    collapsing;

    /**
     * The gear radios, and below them the custom items of beauty 2.0; their bars are the panel
     * that opens when an item is chosen. Choosing a gear applies its presets (with the values set
     * on it).
     */
    public NewBeautyTab20(Context context) {
        super(context);
        setContentView(R.layout.beauty_tab_gears);
        radioGroup = findViewById(R.id.beauty_gears);
        advancedTab = new AdvancedTab20(context);
        ((ViewGroup) findViewById(R.id.beauty_advanced)).addView(advancedTab);
        advancedTab.setAdvancedTabListener(this);
        // The bars live inside the advanced tab, so they can only be looked up after that tab is
        // created.
        container = advancedTab.findViewById(R.id.beauty_bars);
        contentHeight = container.getLayoutParams().height;
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // The gear is the checked view's position among all children of the group, so any
            // non-radio child placed before it shifts the number.
            int gear = group.indexOfChild(group.findViewById(checkedId));
            getConfig().gear = gear;
            advancedTab.setGear(gear);
            // Runs after the gear is stored, because applyItems reads the gear back from the
            // config.
            applyItems();
        });
    }





    /** Hidden: its custom tab stops tracking too. */
    @Override
    public void resume() {
        super.resume();
        advancedTab.resume();
    }

    @Override
    public void pause() {
        super.pause();
        advancedTab.pause();
        // The gear indexes the radio buttons directly, so it must be within the group's child
        // count or the cast and setChecked fail.
        int index = getConfig().gear;
        RadioButton childAt = (RadioButton)radioGroup.getChildAt(index);
        childAt.setChecked(true);
        childAt.setTag(2);
        videoManager.setBeautyMode(1);
        videoManager.setEnableBeauty20(true);
        applyItems();
    }

    @Override
    protected BeautyTabPage init() {
        return liveConfig == null ? null : liveConfig.getBeautyConfig();
    }

    /**
     * For each item in the list: with "A" selected, a stored level value {x: 70} and a list
     * default x = 50, x is sent as 70; with nothing selected, x is sent as 50 even if 70 is
     * stored.
     */
    protected void applyItems() {
        AdvancedLevelConfig item = liveConfig.getAdvancedLevel(getConfig().gear);
        List<BeautyItem> beautyItems = AdvancedTab20.itemsFor(liveConfig);

        // With no selection or "预设" selected, every item gets the default from the beauty item
        // list. Otherwise a stored level value wins, and the default is used only when none is
        // stored.
        if (TextUtils.isEmpty(item.selected) || "预设".equals(item.selected)) {

            for (int i = 0; i < beautyItems.size(); i++) {
                String key = beautyItems.get(i).name;
                AdvancedTab20.applyItemValue(videoManager, key, lookupValue(key));
            }
        }
        else {
            for (int i = 0; i < beautyItems.size(); i++) {
                String key = beautyItems.get(i).name;
                Integer value = getValueOrDefault(key, lookupValue(key));
                if (value != null) {
                    AdvancedTab20.applyItemValue(videoManager, key, value);

                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator.removeAllListeners();
        }

        if (slideAnimator != null) {
            slideAnimator.cancel();
            slideAnimator.removeAllListeners();
        }

        // cancel reports the end to the listeners before they are removed, so a collapse cut short
        // here still sets the bars GONE.
        if (expandAnimator != null) {
            expandAnimator.cancel();
            expandAnimator.removeAllListeners();
        }

        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }


    }

    /**
     * Reads the level for the gear of liveConfig's beauty config and returns the value stored
     * under this item name, or the given default when the name has none.
     */
    public int getValueOrDefault(String beauty, int defaultValue) {
        NewBeautyConfig beautyConfig = liveConfig.getBeautyConfig();
        Integer integer = liveConfig.getAdvancedLevel(beautyConfig.gear).values.get(beauty);
        if (integer == null) return defaultValue;
        return integer;
    }

    @Override
    public NewBeautyConfig getConfig() {
        return (NewBeautyConfig)super.getConfig();
    }


    public void setSugView(View sugView) {

    }

    public void setChangeView(View changeView) {

    }


    /**
     * Linear search of the item list by name; the first match wins when names repeat, and an
     * unknown name gives -1.
     */
    private int lookupValue(String key) {
        List<BeautyItem> beautyItems = AdvancedTab20.itemsFor(liveConfig);
        for (int i = 0; i < beautyItems.size(); i++) {
            if (beautyItems.get(i).name.equals(key)) {
                return beautyItems.get(i).value;
            }
        }
        return -1;
    }

    // 内容展开/收起核心逻辑（带高度动画）
    private void animateContent(boolean expand) {
        // Set before animating, so an onAdvancedShown call made during the animation already sees
        // the new direction.
        collapsing = !expand;

        // 高度动画（ValueAnimator实现平滑高度变化）
        if (expandAnimator == null) {
            // Built only once, so the 0 to contentHeight range stays fixed even if contentHeight
            // changes later.
            expandAnimator = ValueAnimator.ofInt(0, contentHeight);
            expandAnimator.setDuration(300);
            expandAnimator.setInterpolator(new FastOutSlowInInterpolator());
        }

        // Each call adds listeners that capture this call's direction; clearing the old ones
        // stops, for example, an earlier collapse's end listener from hiding the bars after a new
        // expand.
        expandAnimator.removeAllListeners();
        expandAnimator.removeAllUpdateListeners();
        expandAnimator.addUpdateListener(valueAnimator -> {
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            if (layoutParams == null) return;
            int value = (int)valueAnimator.getAnimatedValue();

            layoutParams.height = value;
            container.setLayoutParams(layoutParams);
        });
        expandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Shown at the start of both directions, so the bars stay visible while they
                // shrink.
                container.setVisibility(VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!expand) {
                    container.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        if (expand) {
            expandAnimator.start();
        }
        else {
            // reverse runs back toward zero from the current height if the animator is running,
            // otherwise from contentHeight down to zero.
            expandAnimator.reverse();
        }
    }

    @Override
    public void onAdvancedShown(boolean expand) {
        if (container == null) return;
        // 状态检查：避免重复操作
        if (expand) {
            // Visibility serves as the state. The container turns VISIBLE when an expand starts,
            // so a repeated expand during the animation returns here; one during a collapse goes on.
            if (container.getVisibility() == VISIBLE && !collapsing) {
                return;
            }
            animateContent(true);
        }
        else {
            // A collapse during an expand goes ahead and reverses from the current height.
            if (container.getVisibility() == GONE) {
                return;
            }
            animateContent(false);
        }
    }


}
