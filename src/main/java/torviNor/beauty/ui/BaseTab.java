package torviNor.beauty.ui;

import android.content.Context;

import torviNor.widget.IngKeeBaseView;

import sdk.beauty.BeautyController;
import sdk.beauty.config.BeautyTabPage;

import com.quavatro.meelivevideo.VideoManager;

/**
 * 美颜独立的基类
 */
public abstract class BaseTab extends IngKeeBaseView {

	private BeautyTabPage config;

	protected BeautyController liveConfig;
	protected BeautyPopup tracker;
	protected VideoManager videoManager;
	protected String liveId;
	protected boolean living;

	protected abstract BeautyTabPage init();

	@SuppressWarnings("unchecked")
	public <T> T getConfig() {
		if (config == null) {
			config = init();
		}
		return (T) config;
	}

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	public void setLivingState(boolean state) {
		living = state;
	}

	/**
	 * Hands the tab the controller whose settings it edits, the panel that tracks its clicks and
	 * the engine that shows its values.
	 */
	public void attach(BeautyController liveConfig, BeautyPopup tracker, VideoManager videoManager) {
		this.liveConfig = liveConfig;
		this.tracker = tracker;
		this.videoManager = videoManager;
	}

	protected BaseTab(Context context) {
		super(context);
	}
}
