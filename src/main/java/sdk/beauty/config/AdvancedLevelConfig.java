package sdk.beauty.config;

import java.util.HashMap;
import java.util.Map;

/**
 * One gear's custom settings: the item selected last and the values the user set, by item name
 * (0..100). An item without a value keeps its gear preset.
 */
public class AdvancedLevelConfig extends BeautyTabPage {
    public String selected;
    public final Map<String, Integer> values = new HashMap<>();
}
