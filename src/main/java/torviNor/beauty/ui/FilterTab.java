/*
 * Lets the user pick one filter from a fixed list and set its strength with a bar. The selected
 * name and a per-filter strength map live in the controller's filter config, fetched lazily
 * through getConfig once attach has set the controller. Bar moves store the strength and drive the
 * video engine at once. Picking a filter or releasing the bar applies the config through the
 * controller, except that a release while the paused flag and tracking are on only reports the
 * choice.
 */
package torviNor.beauty.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.meelivevideo.R;
import com.quavatro.meelivevideo.VideoManager;

import torviNor.beauty.track.TrackBeautyClick;

import sdk.beauty.BeautyController;
import sdk.beauty.config.BeautyItem;
import sdk.beauty.config.BeautyTabPage;
import sdk.beauty.config.FilterConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美颜-滤镜
 */
public class FilterTab extends BaseTab implements SeekBar.OnSeekBarChangeListener, BeautyItemAdapter.ItemListener {

	private SeekBar seekBar;
	private BeautyItemAdapter adapter;
	/**
	 * Set at the end of attach; until then a bar release always applies the config instead of
	 * reporting.
	 */
	private boolean trackingEnabled;

	/** The filters and the strength each starts at. */
	private static final String[] FILTERS = {"原图", "自然", "清新", "暖阳", "黑白"};
	/**
	 * Parallel to FILTERS by index, so both arrays must keep the same length; "自然" starts at 60.
	 */
	private static final int[] STRENGTHS = {0, 60, 60, 70, 80};

	public FilterTab(Context context) {
		super(context);
		setContentView(R.layout.beauty_tab_filter);
		adapter = new BeautyItemListAdapter(this);
		List<BeautyItem> items = new ArrayList<>();
		for (int i = 0; i < FILTERS.length; i++) {
			BeautyItem item = new BeautyItem();
			item.name = FILTERS[i];
			item.value = STRENGTHS[i];
			items.add(item);
		}
		adapter.setItems(items);
		((RecyclerView) findViewById(R.id.beauty_filters)).setAdapter(adapter);
		seekBar = findViewById(R.id.beauty_filter_bar);
		seekBar.setOnSeekBarChangeListener(this);
	}

	/** Shows the filter chosen before and its strength; tracking starts after that. */
	@Override
	public void attach(BeautyController liveConfig, BeautyPopup tracker, VideoManager videoManager) {
		super.attach(liveConfig, tracker, videoManager);
		// getConfig can now reach the controller because super.attach has set it.
		for (int i = 0; i < adapter.getItemCount(); i++) {
			if (adapter.getItem(i).name.equals(getConfig().selected)) {
				adapter.selectItem(i);
				setIndicatorLocation(getConfig().values.getOrDefault(getConfig().selected, adapter.getItem(i).value));
			}
		}
		trackingEnabled = true;
	}

	/** Chooses the filter at its stored strength (else its starting one) and applies it. */
	@Override
	public void onItemSelected(int position, BeautyItem item) {
		getConfig().selected = item.name;
		// Setting the bar also triggers onProgressChanged when the value changes, which stores it
		// and updates the engine before the config is applied.
		setIndicatorLocation(getConfig().values.getOrDefault(item.name, item.value));
		applyConfig();
	}

	@Override
	public BeautyTabPage init() {
		return liveConfig == null ? null : liveConfig.getFilterConfig();
	}

	/**
	 * 重新应用配置,
	 */
	protected void applyConfig() {
		FilterConfig filterConfig = getConfig();
		// Needs an attached controller; the whole config, selection and strengths, is handed over.
		liveConfig.applyFilterConfig(filterConfig);
	}

	private void trackFilterClick(String name, int value) {
		TrackBeautyClick trackBeautyClick = new TrackBeautyClick();
		trackBeautyClick.live_id = liveId;
		trackBeautyClick.type = "filter";
		trackBeautyClick.living = living ? "living" : "pre";
		// Builds {"filter":{"name":..,"value":..}}; on a JSON error the trace is printed and the
		// partial object is still sent.
		JSONObject para = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("name", name);
			jsonObject.put("value", value);
			para.put("filter", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		trackBeautyClick.para = para.toString();
		tracker.getBeautyState().track(trackBeautyClick);
	}

	private void setIndicatorLocation(int progress) {
		if (seekBar != null) {
			seekBar.setProgress(progress);
		}
	}

	private void setVideoParams(int value) {
		// Strength 0 to 100 becomes 0 to 1 on the engine's beauty parameter 0, e.g. 60 gives 0.6.
		float fvalue = value / 100f;
		videoManager.setParamBeauty(0, fvalue);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
		if (adapter != null) {
			adapter.setItemValue(progress);
		}
		if (!TextUtils.isEmpty(getConfig().selected)) {
			getConfig().values.put(getConfig().selected, progress);
		}
		setVideoParams(progress);
	}

	/**
	 * 调节 滤镜 结束
	 *
	 * @param seekBar 进度条
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		FilterConfig config = getConfig();
		// A report replaces the apply here; otherwise the config reaches the controller.
		if (paused && trackingEnabled && config != null && !TextUtils.isEmpty(config.selected)) {
			trackFilterClick(config.selected, seekBar.getProgress());
			return;
		}
		applyConfig();
	}

	@Override
	public FilterConfig getConfig() {
		return super.getConfig();
	}
}
