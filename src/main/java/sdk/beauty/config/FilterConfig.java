package sdk.beauty.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The filter chosen and the strength (0..100) the user set for each filter, by name.
 */
public class FilterConfig extends BeautyTabPage {
    public String selected;
    public final Map<String, Integer> values = new HashMap<>();
}
