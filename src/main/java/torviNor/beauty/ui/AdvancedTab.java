/*
 * Edits the per-item values of one beauty gear. It shows a list of named items with preset
 * strengths per gear, a value bar that writes the selected item's custom value, and a second bar
 * that shows that item's preset. setGear must run after attach: it loads the gear's level config
 * from the controller, fills the list from getBeautyItems and then syncs the bars, and the item
 * and bar callbacks all read that loaded config. Every value change goes straight to the video
 * engine through applyBeautyParam. Releasing the bar reports the choice and, on a non-zero gear,
 * hands the level config to the controller.
 */
package torviNor.beauty.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import torviNor.beauty.track.TrackBeautyClick;

import sdk.beauty.BeautyController;
import sdk.beauty.config.AdvancedConfig;
import sdk.beauty.config.AdvancedLevelConfig;
import sdk.beauty.config.BeautyItem;
import sdk.beauty.config.BeautyTabPage;
import sdk.beauty.config.NewBeautyConfig;

import com.quavatro.meelivevideo.R;
import com.quavatro.meelivevideo.VideoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美颜-自定义
 */
public class AdvancedTab extends BaseTab implements SeekBar.OnSeekBarChangeListener, BeautyItemAdapter.ItemListener {

	private BeautyItemAdapter adapter;
	private SeekBar seekBar;
	/**
	 * Shows the preset value of the selected item; it has no change listener, so only the value
	 * bar edits anything.
	 */
	private SeekBar seekBarExtra;
	private AdvancedListener listener;
	/**
	 * Becomes true once syncSeekBars has run; trackClick reports nothing before that.
	 */
	private boolean configApplied;
	/**
	 * Gear index last passed to setGear; getBeautyItems and trackClick use it to pick the preset
	 * table.
	 */
	private int gear;
	/**
	 * Level config of the current gear, holding the selected item name and the custom values keyed
	 * by item name; null until setGear loads it, and null when no controller is attached.
	 */
	private AdvancedLevelConfig advancedConfig;

	public AdvancedTab(Context context) {
		super(context);
		setContentView(R.layout.beauty_tab_advanced);
		adapter = new BeautyItemListAdapter(this);
		((RecyclerView) findViewById(R.id.beauty_items)).setAdapter(adapter);
		seekBar = findViewById(R.id.beauty_value_bar);
		seekBarExtra = findViewById(R.id.beauty_preset_bar);
		// Only the value bar is listened to; the preset bar is set from code in syncSeekBars.
		seekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * A tap selects the item and shows its bars; "预设" drops the gear's custom values, pushes its
	 * presets and closes the bars.
	 */
	@Override
	public void onItemSelected(int position, BeautyItem item) {
		// Stored before the sync below, which picks the list row and bar values from this name.
		getAdvancedConfig().selected = item.name;
		if ("预设".equals(item.name)) {
			// With the custom values gone, getParamValue falls back to the presets, so later syncs
			// and reports show the gear's defaults.
			getAdvancedConfig().values.clear();
			for (BeautyItem preset : getBeautyItems(gear)) {
				applyBeautyParam(videoManager, preset.name, preset.value);
			}
			listener.onAdvancedShown(false);
		}
		syncSeekBars();
	}

	/**
	 * 加载档位
	 *
	 * @param level 档位索引
	 * @return 档位信息
	 */
	private BeautyTabPage loadAdvancedConfig(int level) {
		advancedConfig = liveConfig == null ? null : liveConfig.getAdvancedLevel(level);
		return advancedConfig;
	}

	/**
	 * Levels 0 to 4 each fill a full value table. The list always starts with "预设" at 0 and then
	 * holds the items in display order, which differs from the order the map is filled. For
	 * example, level 2 gives "磨皮" the value 50, which applyBeautyParam turns into 0.5.
	 */
	public static List<BeautyItem> getBeautyItems(int level) {
		List<BeautyItem> items = new ArrayList<>();
		Map<String, Integer> values = new HashMap<>();
		switch (level) {
			case 0:
				values.put("美白", 0);
				values.put("磨皮", 0);
				values.put("瘦脸", 0);
				values.put("大眼", 0);
				values.put("小脸", 0);
				values.put("窄脸", 0);
				values.put("瘦鼻", 0);
				values.put("嘴形", 50);
				values.put("下巴", 50);
				values.put("瘦颧骨", 0);
				values.put("瘦下颌", 0);
				break;
			case 1:
				values.put("美白", 10);
				values.put("磨皮", 30);
				values.put("瘦脸", 15);
				values.put("大眼", 30);
				values.put("小脸", 0);
				values.put("窄脸", 0);
				values.put("瘦鼻", 0);
				values.put("嘴形", 50);
				values.put("下巴", 50);
				values.put("瘦颧骨", 0);
				values.put("瘦下颌", 0);
				break;
			case 2:
				values.put("美白", 20);
				values.put("磨皮", 50);
				values.put("瘦脸", 40);
				values.put("大眼", 40);
				values.put("小脸", 0);
				values.put("窄脸", 0);
				values.put("瘦鼻", 10);
				values.put("嘴形", 50);
				values.put("下巴", 50);
				values.put("瘦颧骨", 0);
				values.put("瘦下颌", 0);
				break;
			case 3:
				values.put("美白", 40);
				values.put("磨皮", 60);
				values.put("瘦脸", 50);
				values.put("大眼", 50);
				values.put("小脸", 15);
				values.put("窄脸", 0);
				values.put("瘦鼻", 20);
				values.put("嘴形", 50);
				values.put("下巴", 50);
				values.put("瘦颧骨", 10);
				values.put("瘦下颌", 0);
				break;
			case 4:
				values.put("美白", 80);
				values.put("磨皮", 70);
				values.put("瘦脸", 70);
				values.put("大眼", 60);
				values.put("小脸", 30);
				values.put("窄脸", 0);
				values.put("瘦鼻", 30);
				values.put("嘴形", 50);
				values.put("下巴", 50);
				values.put("瘦颧骨", 20);
				values.put("瘦下颌", 0);
				break;
		}
		items.add(createItem("预设", R.drawable.beauty_custom_reset, 0, 0, ""));
		items.add(createItem("美白", R.drawable.beauty_custom_white, values.get("美白"), 0, "white_face"));
		items.add(createItem("磨皮", R.drawable.beauty_custom_skin_grinding, values.get("磨皮"), 0, "smooth_face"));
		items.add(createItem("瘦脸", R.drawable.beauty_custom_face_lift, values.get("瘦脸"), 0, "skin_face"));
		items.add(createItem("小脸", R.drawable.beauty_custom_little_face, values.get("小脸"), 0, "small_face"));
		items.add(createItem("窄脸", R.drawable.beauty_custom_narrow_face, values.get("窄脸"), 0, "zhailian"));
		items.add(createItem("大眼", R.drawable.beauty_custom_eye, values.get("大眼"), 0, "big_eye"));
		items.add(createItem("瘦鼻", R.drawable.beauty_custom_nose, values.get("瘦鼻"), 0, "thin_nose"));
		items.add(createItem("嘴形", R.drawable.beauty_custom_lips, values.get("嘴形"), 50, "mouth_shape"));
		items.add(createItem("下巴", R.drawable.beauty_custom_chin, values.get("下巴"), 50, "chin"));
		items.add(createItem("瘦颧骨", R.drawable.beauty_custom_cheek, values.get("瘦颧骨"), 0, "thin_cheekbone"));
		items.add(createItem("瘦下颌", R.drawable.beauty_custom_jaw, values.get("瘦下颌"), 0, "thin_jaw"));
		return items;
	}

	// 针对新美颜中各个按钮的显示处理
	private void syncSeekBars() {
		// A null, empty or "预设" selection only highlights the "预设" row and leaves the bars closed.
		// A named selection highlights its row, opens the bars, puts the stored custom value (or
		// the preset) on the value bar and the preset on the extra bar. For example, gear 1 with
		// "大眼" stored at 45 gives 45 and 30.
		if (adapter != null) {
			int count = adapter.getItemCount();
			for (int i = 0; i < count; i++) {
				BeautyItem beautyItem = adapter.getItem(i);
				if ((TextUtils.isEmpty(getAdvancedConfig().selected) || "预设".equals(getAdvancedConfig().selected)) && "预设".equals(beautyItem.name)) {
					adapter.selectItem(i);
					continue;
				}
				if (beautyItem.name.equals(getAdvancedConfig().selected)) {
					adapter.selectItem(i);
					listener.onAdvancedShown(true);
					int leftValue = getParamValue(beautyItem.name, beautyItem.value);
					// When this changes the bar, onProgressChanged runs and stores and applies
					// that value for the selected item.
					seekBar.setProgress(leftValue);
					seekBarExtra.setProgress(beautyItem.value);
				}
			}
		}
		// Set even when there is no adapter, so tracking opens up after the first sync either way.
		configApplied = true;
	}

	@Override
	public BeautyTabPage init() {
		return liveConfig == null ? null : liveConfig.getAdvancedConfig();
	}


	private AdvancedLevelConfig getAdvancedConfig() {
		return advancedConfig;
	}

	/**
	 * Custom value stored for the key in the current level config, else the given default.
	 */
	public int getParamValue(String key, int defaultValue) {
		Integer integer = getAdvancedConfig().values.get(key);
		if (integer != null) {
			return integer;
		}
		return defaultValue;
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
		if (adapter != null) {
			// Keeps the selected row's shown value in step with the bar.
			adapter.setItemValue(progress);
		}
		// A null or empty selection stores nothing; applyBeautyParam below returns on null and
		// ignores names it has no case for.
		if (!TextUtils.isEmpty(getAdvancedConfig().selected)) {
			getAdvancedConfig().values.put(getAdvancedConfig().selected, progress);
		}
		applyBeautyParam(videoManager, getAdvancedConfig().selected, progress);
	}

	/**
	 * 调节结束后, 应用参数到直播 channel sdk, 并且上报.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		trackClick(getAdvancedConfig().selected);
		if (liveConfig != null) {
			// The gear comes from the controller's beauty config, not from this tab's gear field;
			// gear 0 is still reported but is never handed to the controller.
			int tip = liveConfig.getBeautyConfig().gear;
			if (tip == 0) {
				return;
			}
			applyToLive(tip);
		}
	}

	public interface AdvancedListener {
		void onAdvancedShown(boolean show);
	}

	public void setAdvancedTabListener(AdvancedListener listener) {
		this.listener = listener;
	}

	public void setGear(int gear) {
		// Order matters: the level config must be loaded and the list filled before syncSeekBars
		// reads both.
		this.gear = gear;
		loadAdvancedConfig(gear);
		adapter.setItems(AdvancedTab.getBeautyItems(gear));
		syncSeekBars();
	}

	@Override
	public AdvancedConfig getConfig() {
		return super.getConfig();
	}

	public static List<BeautyItem> getItemsFor(BeautyController live) {
		// Preset list for the gear currently stored in the controller's beauty config.
		NewBeautyConfig newBeautyConfig = live.getBeautyConfig();
		int gear = newBeautyConfig.gear;
		return getBeautyItems(gear);
	}

	private static BeautyItem createItem(String name, int icon, int radarValue, int valueDefault, String linkEventId) {
		BeautyItem item = new BeautyItem();
		item.name = name;
		item.value = radarValue;
		return item;
	}

	public static void applyBeautyParam(VideoManager videoManager, String key, int value) {
		if (videoManager == null || key == null) {
			return;
		}
		// Bar values 0 to 100 become 0 to 1, e.g. 45 gives 0.45. "预设" and unknown names change
		// nothing, and each other name maps to a fixed engine parameter index.
		float fvalue = value / 100f;
		switch (key) {
			case "预设":
				break;
			case "美白":
				videoManager.setParamBeauty(2, fvalue);
				break;
			case "磨皮":
				videoManager.setParamBeauty(1, fvalue);
				break;
			case "瘦脸":
				videoManager.setParamFaceReshape(0, fvalue);
				break;
			case "大眼":
				videoManager.setParamFaceReshape(1, fvalue);
				break;
			case "瘦鼻":
				videoManager.setParamFaceReshape(3, fvalue);
				break;
			case "嘴形":
				videoManager.setParamFaceReshape(4, fvalue);
				break;
			case "小脸":
				videoManager.setParamFaceReshape(5, fvalue);
				break;
			case "下巴":
				videoManager.setParamFaceReshape(6, fvalue);
				break;
			case "窄脸":
				videoManager.setParamFaceReshape(7, fvalue);
				break;
			case "瘦颧骨":
				videoManager.setParamFaceReshape(8, fvalue);
				break;
			case "瘦下颌":
				videoManager.setParamFaceReshape(9, fvalue);
				break;
		}
	}

	private void trackClick(String action) {
		// Reports only while the paused flag is set and after the first syncSeekBars.
		if (!paused || !configApplied) {
			return;
		}
		TrackBeautyClick trackBeautyClick = new TrackBeautyClick();
		trackBeautyClick.live_id = liveId;
		trackBeautyClick.type = "newbeauty";
		trackBeautyClick.living = living ? "living" : "pre";
		JSONObject para;
		JSONObject newbeauty = new JSONObject();
		JSONArray paraArray;
		JSONObject paraItem;
		try {
			newbeauty.put("select", action);
			paraArray = new JSONArray();
			// Sends every item of the current gear, "预设" included, with its custom value or
			// preset, giving {"newbeauty":{"select":..,"para":[{"name":..,"value":..}]}}.
			for (BeautyItem item : AdvancedTab.getBeautyItems(gear)) {
				int value = getParamValue(item.name, item.value);
				paraItem = new JSONObject();
				paraItem.put("name", item.name);
				paraItem.put("value", value);
				paraArray.put(paraItem);
			}
			newbeauty.put("para", paraArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		para = new JSONObject();
		try {
			para.put("newbeauty", newbeauty);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		trackBeautyClick.para = para.toString();
		tracker.getBeautyState().track(trackBeautyClick);
	}

	protected void applyToLive(int gear) {
		if (liveConfig != null) {
			// Hands the whole level config, with its selection and custom values, to the
			// controller for the given gear.
			liveConfig.applyAdvancedLevel(getAdvancedConfig(), gear);
		}
	}

}
