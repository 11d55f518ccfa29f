package sdk.beauty;

import com.quavatro.meelivevideo.VideoManager;

import java.util.Map;

import sdk.beauty.config.AdvancedConfig;
import sdk.beauty.config.AdvancedLevelConfig;
import sdk.beauty.config.BeautyConfig;
import sdk.beauty.config.BeautyItem;
import sdk.beauty.config.FilterConfig;
import sdk.beauty.config.NewBeautyConfig;
import torviNor.beauty.ui.AdvancedTab;
import torviNor.beauty.ui.nb2.AdvancedTab20;

/**
 * The live's beauty settings, which outlive the panel: the gear and each gear's custom level, the
 * filter and the legacy levels. The apply methods keep what they are given as the live's settings
 * and push it to the engine.
 */
public class BeautyController {

    private final VideoManager videoManager;
    private final NewBeautyConfig beautyConfig = new NewBeautyConfig();
    private final AdvancedConfig advancedConfig = new AdvancedConfig();
    private FilterConfig filterConfig = new FilterConfig();
    private BeautyConfig config = new BeautyConfig();

    public BeautyController(VideoManager videoManager) {
        this.videoManager = videoManager;
    }

    public NewBeautyConfig getBeautyConfig() {
        return beautyConfig;
    }

    public AdvancedConfig getAdvancedConfig() {
        return advancedConfig;
    }

    /** The gear's custom level (0..4), made empty on first use. */
    public AdvancedLevelConfig getAdvancedLevel(int gear) {
        if (advancedConfig.levels[gear] == null) {
            advancedConfig.levels[gear] = new AdvancedLevelConfig();
        }
        return advancedConfig.levels[gear];
    }

    /**
     * Makes the level the live's gear and pushes it to both beauty pipelines (1.0 and 2.0; the
     * engine runs the one enabled): each item's stored value, else its gear preset.
     */
    public void applyAdvancedLevel(AdvancedLevelConfig level, int gear) {
        advancedConfig.levels[gear] = level;
        beautyConfig.gear = gear;
        Map<String, Integer> values = level.values;
        for (BeautyItem item : AdvancedTab.getBeautyItems(gear)) {
            AdvancedTab.applyBeautyParam(videoManager, item.name, values.getOrDefault(item.name, item.value));
        }
        for (BeautyItem item : AdvancedTab20.itemsForGear(gear)) {
            AdvancedTab20.applyItemValue(videoManager, item.name, values.getOrDefault(item.name, item.value));
        }
    }

    public FilterConfig getFilterConfig() {
        return filterConfig;
    }

    /** Keeps the filter and pushes the chosen filter's strength (none chosen: 0). */
    public void applyFilterConfig(FilterConfig filter) {
        filterConfig = filter;
        Integer strength = filter.selected == null ? null : filter.values.get(filter.selected);
        videoManager.setParamBeauty(0, strength == null ? 0f : strength / 100f);
    }

    /** The legacy beauty's levels. */
    public BeautyConfig getTabPage() {
        return config;
    }

    /** Keeps the legacy levels and pushes them: beauty on from level 0, white, smooth, eye, face. */
    public void pushConfig(BeautyConfig legacy) {
        config = legacy;
        videoManager.enableBeauty(legacy.level > -1);
        videoManager.setParamBeauty(2, legacy.white / 100f);
        videoManager.setParamBeauty(1, legacy.smooth / 100f);
        videoManager.setParamFaceReshape(1, legacy.eye / 100f);
        videoManager.setParamFaceReshape(0, legacy.face / 100f);
    }
}
