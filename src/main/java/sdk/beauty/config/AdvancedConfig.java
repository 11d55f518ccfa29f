package sdk.beauty.config;

/**
 * The custom settings of every gear, indexed by gear (0..4).
 */
public class AdvancedConfig extends BeautyTabPage {
    public final AdvancedLevelConfig[] levels = new AdvancedLevelConfig[5];
}
