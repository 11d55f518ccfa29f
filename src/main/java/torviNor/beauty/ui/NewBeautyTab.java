/*
 * Beauty panel with one radio per gear above an embedded AdvancedTab, whose bar panel this class
 * opens and closes with a height animation when the custom tab asks. The chosen gear is stored in
 * the controller's beauty config and passed to the custom tab. It is then applied to the video
 * engine item by item, using each item's custom value for that gear or its preset. pause re-checks
 * the stored gear's radio, sets the engine's beauty mode and reapplies the parameters.
 */
package torviNor.beauty.ui;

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

import com.quavatro.meelivevideo.R;

import sdk.beauty.config.AdvancedLevelConfig;
import sdk.beauty.config.BeautyItem;
import sdk.beauty.config.BeautyTabPage;
import sdk.beauty.config.NewBeautyConfig;

import java.util.List;

/**
 * 新美颜
 */
public class NewBeautyTab extends BaseTab implements AdvancedTab.AdvancedListener {

	// 动画
	private ObjectAnimator hideAnimator;
	private ObjectAnimator showAnimator;
	ValueAnimator expandAnimator;
	/**
	 * True while the last animation request was a collapse; it lets an expand request interrupt a
	 * collapse that has not yet hidden the panel.
	 */
	private boolean collapsing;
	private ObjectAnimator fadeAnimator;
	private View contentView;

	/**
	 * Panel height from the layout, read once at construction; the animation runs between 0 and
	 * this value.
	 */
	private int contentHeight;
	private AdvancedTab advancedTab;

	/**
	 * The gear radios, and below them the custom items; their bars are the panel that opens when
	 * an item is chosen. Choosing a gear applies its presets (with the values set on it).
	 */
	public NewBeautyTab(Context context) {
		super(context);
		setContentView(R.layout.beauty_tab_gears);
		beautyModeGroup = findViewById(R.id.beauty_gears);
		advancedTab = new AdvancedTab(context);
		((ViewGroup) findViewById(R.id.beauty_advanced)).addView(advancedTab);
		advancedTab.setAdvancedTabListener(this);
		contentView = advancedTab.findViewById(R.id.beauty_bars);
		contentHeight = contentView.getLayoutParams().height;
		beautyModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
			// Gear is the checked radio's position among the group's children, e.g. the third
			// radio gives 2; the config, the custom tab and the engine are updated in that order.
			int gear = group.indexOfChild(group.findViewById(checkedId));
			getConfig().gear = gear;
			advancedTab.setGear(gear);
			applyBeautyParams();
		});
	}

	@Override
	protected BeautyTabPage init() {
		return liveConfig == null ? null : liveConfig.getBeautyConfig();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling stops pending update callbacks from touching contentView once the view is
		// detached.
		if (hideAnimator != null) {
			hideAnimator.cancel();
			hideAnimator.removeAllListeners();
		}
		if (showAnimator != null) {
			showAnimator.cancel();
			showAnimator.removeAllListeners();
		}
		if (expandAnimator != null) {
			expandAnimator.cancel();
			expandAnimator.removeAllListeners();
		}
		if (fadeAnimator != null) {
			fadeAnimator.cancel();
		}
	}

	/**
	 * Custom value of the title in the level config of the controller's current gear, else
	 * valueDefault.
	 */
	public int getValue(String title, int valueDefault) {
		NewBeautyConfig config = liveConfig.getBeautyConfig();
		AdvancedLevelConfig levelConfig = liveConfig.getAdvancedLevel(config.gear);
		Integer integer = levelConfig.values.get(title);
		if (integer != null) {
			return integer;
		}
		return valueDefault;
	}

	/**
	 * 从本地美颜的按钮来获取
	 *
	 * @param title 美颜子按钮
	 */
	private int getDefaultValue(String title) {
		// Preset of the title at the controller's current gear, e.g. "瘦鼻" at gear 3 gives 20; -1
		// when no item has that name.
		List<BeautyItem> items = AdvancedTab.getItemsFor(liveConfig);
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).name.equals(title)) {
				return items.get(i).value;
			}
		}
		return -1;
	}

	@Override
	public NewBeautyConfig getConfig() {
		return super.getConfig();
	}

	/**
	 * 面板高度动画
	 *
	 * @param expand true 展开，false 收起
	 */
	private void animateContent(final boolean expand) {
		collapsing = !expand;
		if (expandAnimator == null) {
			// Created once and reused for both directions; its end value stays the height read at
			// construction.
			expandAnimator = ValueAnimator.ofInt(0, contentHeight);
			expandAnimator.setDuration(300);
			expandAnimator.setInterpolator(new FastOutSlowInInterpolator());
		}
		// Old listeners are dropped each time, so only the latest direction's end handler runs.
		expandAnimator.removeAllListeners();
		expandAnimator.removeAllUpdateListeners();
		expandAnimator.addUpdateListener(animation -> {
			ViewGroup.LayoutParams params = contentView.getLayoutParams();
			if (params == null) {
				return;
			}
			params.height = (int) animation.getAnimatedValue();
			contentView.setLayoutParams(params);
		});
		expandAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				contentView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!expand) {
					// Only a collapse hides the panel at the end; an expand leaves it visible at
					// full height.
					contentView.setVisibility(View.GONE);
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
		} else {
			// reverse runs the same animator from the height back to 0.
			expandAnimator.reverse();
		}
	}

	/**
	 * 根据显示状态展开或收起面板
	 *
	 * @param enabled show
	 */
	@Override
	public void onAdvancedShown(boolean enabled) {
		// Does nothing before contentView is set. The visibility checks skip repeated requests for
		// the current state; an expand during a collapse goes on.
		if (contentView == null) {
			return;
		}
		if (enabled) {
			if (contentView.getVisibility() == View.VISIBLE && !collapsing) {
				return;
			}
			animateContent(true);

		} else {
			if (contentView.getVisibility() == View.GONE) {
				return;
			}
			animateContent(false);
		}
	}

	public void setChangeView(View view) {

	}

	private RadioGroup beautyModeGroup;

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
		// 更新UI
		int index = getConfig().gear;
		RadioButton button = (RadioButton) beautyModeGroup.getChildAt(index);
		// If the radio was not already checked, this fires the group listener, which stores the
		// gear and reapplies it through the custom tab.
		button.setChecked(true);
		button.setTag(2);
		// 处理美颜逻辑
		// 新版美颜:
		videoManager.setBeautyMode(1);
		videoManager.setEnableBeauty20(false);

		// 使用档位应用自定义设置
		applyBeautyParams();
	}

	// 按当前档位应用美颜参数
	private void applyBeautyParams() {
		AdvancedLevelConfig levelConfig = liveConfig.getAdvancedLevel(getConfig().gear);
		List<BeautyItem> beautyItems = AdvancedTab.getItemsFor(liveConfig);
		// A null, empty or "预设" selection applies the gear's presets to every item; any other
		// selection applies the stored custom values, falling back to presets. "预设" is in the
		// list, but applyBeautyParam ignores it.
		if (TextUtils.isEmpty(levelConfig.selected) || "预设".equals(levelConfig.selected)) {
			for (int i = 0; i < beautyItems.size(); i++) {
				String key = beautyItems.get(i).name;
				int value = getDefaultValue(key);
				AdvancedTab.applyBeautyParam(videoManager, key, value);
			}
		} else {
			for (int i = 0; i < beautyItems.size(); i++) {
				String key = beautyItems.get(i).name;
				Integer value = getValue(key, getDefaultValue(key));
				if (value != null) {
					AdvancedTab.applyBeautyParam(videoManager, key, value);
				}
			}
		}
	}
}
