package sdk.beauty.config;

/**
 * The legacy beauty: a level from -1 (off) to 3 and the white, smooth, eye and face bars (0..100).
 */
public class BeautyConfig extends BeautyTabPage {
    public int level = -1;
    public int white;
    public int smooth;
    public int eye;
    public int face;
}
