package torviNor.beauty.ui;

import android.text.TextUtils;
import android.widget.SeekBar;

import torviNor.beauty.track.TrackBeautyClick;

import sdk.beauty.config.BeautyTabPage;
import sdk.beauty.config.FilterConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美颜-滤镜
 */
public class FilterTab extends BaseTab implements SeekBar.OnSeekBarChangeListener, BeautyItemAdapter.ItemListener {

	private SeekBar seekBar;
	private BeautyItemAdapter adapter;
	private boolean trackingEnabled;

	@Override
	public BeautyTabPage init() {
		// Returns null until liveConfig is set. BaseTab keeps calling this until it returns
		// non-null.
		return liveConfig == null ? null : liveConfig.getFilterConfig();
	}

	/**
	 * 重新应用配置,
	 */
	protected void applyConfig() {
		// Requires liveConfig to be set.
		FilterConfig filterConfig = getConfig();
		liveConfig.applyFilterConfig(filterConfig);
	}

	private void trackFilterClick(String name, int value) {
		TrackBeautyClick trackBeautyClick = new TrackBeautyClick();
		trackBeautyClick.live_id = liveId;
		trackBeautyClick.type = "filter";
		trackBeautyClick.living = living ? "living" : "pre";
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
		tracker.getBeautyState();
		throw null;
	}

	private void setIndicatorLocation(int progress) {
		if (seekBar != null) {
			seekBar.setProgress(progress);
		}
	}

	private void setVideoParams(int value) {
		// Progress 0–100 becomes a 0.0–1.0 strength, so 75 becomes 0.75.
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
		// An empty selection is not stored, but the strength is still applied to the video.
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
		// Tracks only when paused, tracking is enabled and a filter is selected. Otherwise the
		// config is re-applied to live.
		if (paused && trackingEnabled && config != null && !TextUtils.isEmpty(config.selected)) {
			trackFilterClick(config.selected, seekBar.getProgress());
			throw null;
		}
		applyConfig();
	}

	@Override
	public FilterConfig getConfig() {
		return super.getConfig();
	}
}
